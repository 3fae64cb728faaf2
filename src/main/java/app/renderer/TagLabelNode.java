/*
 * A scene node that draws one text label as a textured quad in the 3D scene. The constructor fills
 * fixed texture coordinates and triangle indices. buildLabel renders the text to a bitmap, uploads
 * it as a GL texture and builds the material and mesh. updateVertices places the quad's four
 * corners around a screen anchor, unprojects them into scene space and writes them into the shared
 * position buffer. updateVertices can be called again with new label data to move the label, and
 * it needs the mesh to exist already.
 */
package app.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.util.Size;

import app.geometry.Vector3;
import app.overlay.IndexBuffer;
import app.overlay.Mesh;
import app.overlay.ShaderProgram;
import app.overlay.Texture;
import app.overlay.VertexBuffer;
import camera.takephoto.PointTracker;
import checks.Preconditions2;
import kotlin.collections.CollectionsKt;
import app.overlay.GlBuffer;
import logging.Logger2;
import matrix4.Matrix4;
import point.IntPoint;
import projection.Projection;
import app.scene.SceneNode;
import app.scene.ShaderMaterial;

import com.gardelio.R;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.graphics.Color;

/*
 * scene node, which holds geometry of label shader + texturing data
 */
public final class TagLabelNode extends SceneNode {

    public final Context context;
    /**
     * Four vertices, one per quad corner.
     */
    public final int vertexCount;

    /**
     * Three floats (x, y, z) per vertex in positionBuffer.
     */
    public final int positionSize;

    /**
     * Two floats (u, v) per vertex in texCoordBuffer.
     */
    public final int texCoordSize;

    /**
     * Direct, native-order buffers as GL uploads need; positionBuffer is rewritten in place by
     * updateVertices and set to null by close.
     */
    public FloatBuffer positionBuffer;
    public FloatBuffer texCoordBuffer;

    /**
     * Six indices describing the quad as two triangles.
     */
    public IntBuffer indexBuffer;

    /**
     * Pixel size of the rendered text bitmap; until buildLabel succeeds it is null and
     * updateVertices falls back to 100 by 50.
     */
    public Size labelSize;
    public LabelData labelData;

    /**
     * Input for one label: the text, the screen anchor, and the scale, transform and projection
     * used to unproject corners into the scene, plus the selected flag. Only text and selected can
     * change.
     */
    public static final class LabelData {

        public LabelData(int labelId, String text, IntPoint anchor, float scale, Matrix4 transform, Projection projection, boolean selected) {
            this.labelId = labelId;
            this.text = text;
            this.anchor = anchor;
            this.scale = scale;
            this.transform = transform;
            this.projection = projection;
            this.selected = selected;
        }

        public final int labelId;
        public String text;
        public final IntPoint anchor;
        public final float scale;

        public final Matrix4 transform;

        public final Projection projection;
        public boolean selected;



    }

    public TagLabelNode(Context context, LabelData mLabelData) {
        super();
        Preconditions2.checkParameterNotNull(context, "context");
        this.context = context;
        this.labelData = mLabelData;
        this.vertexCount = 4;
        this.positionSize = 3;
        this.texCoordSize = 2;

        // 4 vertices × 3 floats × 4 bytes = 48 bytes; the contents are written later by
        // updateVertices.
        positionBuffer = ByteBuffer
                .allocateDirect(vertexCount * positionSize * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        FloatBuffer texCoords = ByteBuffer.allocateDirect(8 * 4) //8 floats * float size
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Corners in the same order as the quad corners built in updateVertices, so vertex 0 maps
        // to (0,0) and vertex 2 to (1,1).
        texCoords.put(new float[]{
                0.f, 0.f,
                1.f, 0.f,
                1.f, 1.f,
                0.f, 1.f
        });
        texCoordBuffer = texCoords;

        IntBuffer triangles = ByteBuffer.allocateDirect(6 * 4) //6 indices * int size
                .order(ByteOrder.nativeOrder()).asIntBuffer();
        // Both triangles share the diagonal from vertex 1 to vertex 3 and together cover the quad.
        triangles.put(new int[]{
                0, 1, 3, //first tri
                1, 2, 3, //second tri
        });
        indexBuffer = triangles;

        // create shader material with texture
        buildLabel(labelData.selected);
        // The same LabelData that was just stored is passed in, so no rebuild happens here;
        // buildLabel has to run first so that mesh is set.
        updateVertices(labelData);
    }

    @Override
    public void close() {
        super.close();
        Logger2.instance.log("gl-resources: close TagDetectionChildNode");
        // clear only resets position and limit; dropping the reference afterwards makes later
        // updateVertices calls skip their writes.
        if (positionBuffer != null) {
            ((Buffer)positionBuffer).clear();
        }
        positionBuffer = null;
    }

    /**
     * Builds texture, shader material and mesh for the current text, using the selected or normal
     * colors. With null text it returns early and leaves material, mesh and labelSize as they
     * were. A failure to read the shader assets is rethrown unchecked.
     */
    public final void buildLabel(boolean isTagSelected) {
        VertexBuffer positionVertex = new VertexBuffer(positionSize, positionBuffer);
        VertexBuffer texcordVertex = new VertexBuffer(texCoordSize, texCoordBuffer);

        VertexBuffer[] buffers = {positionVertex, texcordVertex};

        Context context = this.context;

        // Holds {Texture, Size}, or is null when there is no text.
        Object[] texture = getLabelTexture(context, isTagSelected);

        if(texture == null){
            return;
        }

        Texture texture1 = (Texture) texture[0];

        Size labelSize = (Size) texture[1];
        ShaderProgram textureShaderProgram;
        try {
            textureShaderProgram = ShaderProgram.createFromAssets(context.getAssets(), "shaders/textureShader.vert", "shaders/textureShader.frag", null);
            textureShaderProgram.setTexture("u_Texture", texture1);
            // Standard alpha blending, so transparent label pixels show the scene behind.
            textureShaderProgram.setBlend(ShaderProgram.BlendFactor.SRC_ALPHA, ShaderProgram.BlendFactor.ONE_MINUS_SRC_ALPHA);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        material = new ShaderMaterial(textureShaderProgram, texture1);
        this.labelSize = labelSize;

        IndexBuffer indicesVertex = new IndexBuffer(indexBuffer);
        // The copied array holds the same two VertexBuffer objects, with positions first and
        // texture coordinates second.
        mesh = new Mesh(Mesh.PrimitiveType.TRIANGLES, indicesVertex, Arrays.copyOf(buffers, buffers.length));
    }

    // Renders the label text into a mipmapped texture; returns the texture and the bitmap size
    private Object[] getLabelTexture(Context context, boolean isTagSelected) {
        // Null text yields null, and no texture is created.
        String labels = labelData.text;
        if(labels == null){
            return null;
        }
        Texture.WrapMode wrapMode = Texture.WrapMode.CLAMP_TO_EDGE;
        // Created before the try so that it can be closed if any later step fails.
        Texture labelTexture = new Texture(Texture.Target.TEXTURE_2D, wrapMode, true);
        Bitmap bitmap = null;
        try {
            // Unselected labels use the almost-black text color on plain white.
            int textColor = context.getColor(R.color.almostblack);
            // Selected labels use resource colors for both text and background.
            int backgroundColor = Color.WHITE;
            if (isTagSelected) {
                textColor = context.getColor(R.color.tags_label_text);
                backgroundColor = context.getColor(R.color.tags_label_background_balck);
            }
            bitmap = Texture.createLabelBitmap(labels, textColor, backgroundColor, context);
            ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            ((Buffer) pixels).rewind();
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, labelTexture.getTextureId());
            GlBuffer.checkGlError("tagLabelNode Failed to bind texture", "glBindTexture");
            // The pixels go to GL as level 0, RGBA with one unsigned byte per channel, at the
            // bitmap's own width and height.
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pixels);
            GlBuffer.checkGlError("tagLabelNode Failed to populate texture data", "glTexImage2D");
            // Mipmaps are derived from level 0, so they can only be generated after the upload.
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
            GlBuffer.checkGlError("tagLabelNode Failed to generate mipmaps", "glGenerateMipmap");
        } catch (Throwable e) {
            // On any failure the texture is closed and the bitmap recycled, then the original
            // throwable propagates; the finally recycles even if close itself throws.
            try {
                labelTexture.close();
                throw e;
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        Object[] obs = new Object[2];
        obs[0] = labelTexture;
        // Width and height are read before recycle releases the bitmap.
        obs[1] = new Size(bitmap.getWidth(), bitmap.getHeight());
        bitmap.recycle();



        return obs;
    }


    /**
     * Stores the new label data and recomputes the four corner positions from it.
     */
    public final void updateVertices(LabelData labelData) {
        Preconditions2.checkParameterNotNull(labelData, "labelData");
        // Compares the old flag with the new one before replacing labelData; the texture is
        // rebuilt only on a change from unselected to selected, and other changes keep the current
        // texture.
        if(!(this.labelData.selected)) {
            if (labelData.selected) {
                buildLabel(labelData.selected);
            }

        }
        this.labelData = labelData;

        // Example: a 120×40 bitmap gives half-width 60 and half-height 20; without a bitmap the
        // halves are 50 and 25.
        int width = labelSize != null ? labelSize.getWidth() : 100;

        int height = labelSize != null ? labelSize.getHeight() : 50;
        height /= 2;
        width /= 2;

        List vertices = new ArrayList();

        // In portrait the half sizes swap axes. With anchor (200,300) and halves 60 and 20,
        // portrait gives (180,360), (180,240), (220,240), (220,360), and landscape gives
        // (140,280), (260,280), (260,320), (140,320).
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            vertices.add(labelData.anchor.add(new IntPoint(-height, width)));
            vertices.add(labelData.anchor.add(new IntPoint(-height, -width)));
            vertices.add(labelData.anchor.add(new IntPoint(height, -width)));
            vertices.add(labelData.anchor.add(new IntPoint(height, width)));
        }
        else {
            vertices.add(labelData.anchor.add(new IntPoint(-width, -height)));
            vertices.add(labelData.anchor.add(new IntPoint(width, -height)));
            vertices.add(labelData.anchor.add(new IntPoint(width, height)));
            vertices.add(labelData.anchor.add(new IntPoint(-width, height)));
        }

        int i = 0;

        for (Object eachVertices : vertices) {
            int i1 = i++;
            // Guards the counter against int overflow; with four vertices it cannot fire.
            if (i1 < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            // Each screen corner becomes a scene point using the label's scale, transform and
            // projection.
            Vector3 newVertices = PointTracker.unprojectToScene((IntPoint) eachVertices, labelData.scale, labelData.transform, labelData.projection);

            if(this.positionBuffer != null) {
                // Absolute puts at index i×3 leave the buffer position untouched; for example,
                // vertex 2 fills floats 6, 7 and 8.
                this.positionBuffer.put(i1 * this.positionSize, newVertices.x.floatValue());
            }
            if(this.positionBuffer != null) {
                // Every corner's y is raised by 0.1 after unprojecting.
                this.positionBuffer.put(i1 * this.positionSize + 1, newVertices.y.floatValue() + 0.1F);
            }
            if(this.positionBuffer != null) {
                this.positionBuffer.put(i1 * this.positionSize + 2, newVertices.z.floatValue());
            }
        }


        Mesh labelMesh = this.mesh;

        // Hands all 12 floats (4 vertices × 3) from offset 0 to the mesh.
        labelMesh.setVertexData(this.positionBuffer, this.vertexCount, 0, this.vertexCount * this.positionSize, null);
    }
}
