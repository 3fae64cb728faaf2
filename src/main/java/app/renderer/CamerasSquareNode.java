/*
 * Draws each camera square as a wireframe pyramid and a filled quad, all from one shared float
 * buffer of projected vertices. setup allocates room for 4000 squares of five vertices each,
 * builds fixed index buffers for lines and triangles, and adds the two child nodes with their
 * shader materials. writeVertices appends one square per call by projecting four screen-space
 * corners and a fifth point through the view and model matrices, advancing vertexCount by five.
 * draw renders both meshes over the first vertexCount vertices. The settings constructor fills the
 * colours and visible before setup reads them, and close deletes the index buffers and resets
 * vertexCount.
 */
package app.renderer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.opengl.GLES30;

import app.camera.OrbitCamera;
import app.geometry.FloatVector3;
import app.overlay.IndexBuffer;
import app.overlay.Mesh;
import app.overlay.RenderState;
import app.overlay.ShaderProgram;
import app.overlay.VertexBuffer;
import app.tracking.TrackingFrame;

import logging.Logger2;

import projection.Projection;

import matrix4.Matrix4;

import me.RendererSettingsData;

import app.scene.SceneNode;
import app.scene.ShaderMaterial;

import app.vector.Vec4;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Scene node drawing camera squares as outlines and filled triangles.
 */
public class CamerasSquareNode extends SceneNode {

    public FloatBuffer vertexBuffer;
    public IndexBuffer linesIndices;
    public IndexBuffer trianglesIndices;
    public Context context;
    public SceneNode trianglesNode;
    /**
     * Number of vertices written so far, five per square; it is also the write position, so the
     * next square starts at float vertexCount*3.
     */
    public int vertexCount = 0;
    public SceneNode linesNode;
    public Color lineColor;
    public Color faceColor;
    /**
     * Starts as identity; writeVertices multiplies the view matrix by it before transforming each
     * point.
     */
    public Matrix4 modelMatrix = identityMatrix();
    public boolean visible = true;

    public CamerasSquareNode(Context context, RendererSettingsData settings) {
        super();
        faceColor = settings.camerasColor;
        // The line colour takes the face colour's RGB with alpha forced to 1.
        lineColor = Color.valueOf(Color.argb(
            1.f,
            faceColor.red(),
            settings.camerasColor.green(),
            settings.camerasColor.blue()));
        // visible is set before setup, which copies it into the node's own visible flag.
        this.visible = settings.showCameraState;
        setup(context);
    }

    /**
     * Intended for testing without data from {@link RendererSettingsData settings}.
     *
     * @param context a context
     */
    public CamerasSquareNode(Context context) {
        // lineColor and faceColor stay null here, so setup falls back to opaque blue lines and
        // half-transparent blue faces, and visible keeps its default true.
        super();
        setup(context);
    }

    @Override
    public void render(Matrix4 viewMatrix, TrackingFrame trackingFrame, RenderState renderState) {
        GLES30.glLineWidth(linesNode.mesh.lineWidth);
        GLES30.glLineWidth(trianglesNode.mesh.lineWidth);
        super.render(viewMatrix, trackingFrame, renderState);
    }

    @Override
    public void close() {
        // After super.close, the vertex buffer is only cleared and dropped, while each index
        // buffer's handle is deleted.
        super.close();

        Logger2.INSTANCE.debug("gl-resources: close CamerasSquareNode");

        if (vertexBuffer != null) {
            vertexBuffer.clear();
        }
        if (linesIndices != null) {
            linesIndices.handle.delete();
        }
        if (trianglesIndices != null) {
            trianglesIndices.handle.delete();
        }
        vertexBuffer = null;
        linesIndices = null;
        trianglesIndices = null;
        vertexCount = 0;
    }

    @Override
    public void render(Matrix4 viewMatrix, OrbitCamera camera, RenderState renderState) {
        GLES30.glLineWidth(linesNode.mesh.lineWidth);
        GLES30.glLineWidth(trianglesNode.mesh.lineWidth);
        super.render(viewMatrix, camera, renderState);
    }

    /**
     * Appends the five vertices of one camera square to the vertex buffer.
     *
     * @param view     view
     * @param p        projection p
     * @param scrsz    projection surface size
     */
    public void writeVertices(Matrix4 view, Projection p, int scrsz[]) {
        // With a 1000x500 surface, the four corners lie at (900,450), (900,50), (100,50) and
        // (100,450), each at depth 0.2, and the fifth point at (500,250) uses depth 0 instead.
        Matrix4 modelView = view.multiply(modelMatrix);
        final float depth = 0.2f;
        FloatVector3 points[] = new FloatVector3[] {
            projectPoint(0.9f * scrsz[0], 0.9f * scrsz[1], depth, p, modelView),
            projectPoint(0.9f * scrsz[0], 0.1f * scrsz[1], depth, p, modelView),
            projectPoint(0.1f * scrsz[0], 0.1f * scrsz[1], depth, p, modelView),
            projectPoint(0.1f * scrsz[0], 0.9f * scrsz[1], depth, p, modelView),
            projectPoint(0.5f * scrsz[0], 0.5f * scrsz[1], 0.f, p, modelView),
        };
        for (int t = 0; t < points.length; ++t) {
            // Absolute puts leave the buffer's position untouched. Each vertex takes three floats,
            // so with 60000 floats the 4001st square would index past the end and throw
            // IndexOutOfBoundsException.
            vertexBuffer.put(vertexCount * 3, points[t].x);
            vertexBuffer.put(vertexCount * 3 + 1, points[t].y);
            vertexBuffer.put(vertexCount * 3 + 2, points[t].z);
            vertexCount++;
        }
    }

    //! Projects coordinates from projection surface to camera surface
    public final FloatVector3 projectPoint(float x, float y, float alpha, Projection p, Matrix4 modelView) {
        // The surface point at unit depth is projected by p and scaled by alpha. It then goes
        // through modelView as a point with w 1 and is divided by the resulting w to give ordinary
        // 3D coordinates.
        FloatVector3 orthoPoint = p.project(new FloatVector3(x, y, 1.0));
        orthoPoint = orthoPoint.times(alpha);
        Vec4 point = modelView.transform(new Vec4(orthoPoint, 1.f));
        return new FloatVector3(point).div(point.get(point.wIndex));
    }

    /**
     * Allocates the buffers and builds the line and triangle child nodes.
     *
     * @param context a context
     */
    public void setup(Context context) {
        this.context = context;
        // 60000*4 bytes give 60000 floats: 20000 vertices of three floats, enough for the 4000
        // squares the index loops cover.
        vertexBuffer = ByteBuffer.allocateDirect(60000 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        VertexBuffer vertexBuffers[] = {
            new VertexBuffer(3, vertexBuffer),
            new VertexBuffer(4, vertexBuffer)
        };

        linesNode = new SceneNode();
        AssetManager assetManager = this.context.getAssets();

        // Lines use lineColor, or opaque blue when it is null.
        Color linesColor = this.lineColor != null ? this.lineColor : Color.valueOf(Color.argb(1.f, 0.f, 0.f, 1.f));
        // The material stays null if the shader assets cannot be read; the error is logged and the
        // lines child is still added.
        ShaderMaterial shaderMaterial = null;
        try {
            ShaderProgram shaderProgram = ShaderProgram.fromAssets(
                    assetManager,
                    "shaders/defaultShader.vert",
                    "shaders/defaultShader.frag",
                    null);

            shaderProgram.setFloat("pointSize", 50.f);
            shaderProgram.setBlend(ShaderProgram.BlendFactor.SRC_ALPHA, ShaderProgram.BlendFactor.ONE_MINUS_SRC_ALPHA);
            shaderMaterial = new ShaderMaterial(shaderProgram, null, linesColor);
        } catch (IOException e) {
            Logger2.INSTANCE.error(e);
        }
        linesNode.material = shaderMaterial;
        addChild(linesNode);

        // Sixteen indices per square make eight line segments: four from the fifth vertex (index
        // 4) to each corner, plus the edges 0-1, 1-2, 2-3 and 3-0. Square t's vertices start at
        // 5t, so square 2 uses vertices 10 to 14.
        int outlineIndices[] = new int[4000 * 16];
        for (int t = 0; t < 4000; ++t) {
            outlineIndices[t * 16 + 0] = t * 5 + 4;
            outlineIndices[t * 16 + 1] = t * 5 + 0;
            outlineIndices[t * 16 + 2] = t * 5 + 0;
            outlineIndices[t * 16 + 3] = t * 5 + 1;

            outlineIndices[t * 16 + 4] = t * 5 + 4;
            outlineIndices[t * 16 + 5] = t * 5 + 1;
            outlineIndices[t * 16 + 6] = t * 5 + 1;
            outlineIndices[t * 16 + 7] = t * 5 + 2;

            outlineIndices[t * 16 + 8] = t * 5 + 4;
            outlineIndices[t * 16 + 9] = t * 5 + 2;
            outlineIndices[t * 16 + 10] = t * 5 + 2;
            outlineIndices[t * 16 + 11] = t * 5 + 3;

            outlineIndices[t * 16 + 12] = t * 5 + 4;
            outlineIndices[t * 16 + 13] = t * 5 + 3;
            outlineIndices[t * 16 + 14] = t * 5 + 3;
            outlineIndices[t * 16 + 15] = t * 5 + 0;
        }

        // 64000 ints hold exactly the 4000 × 16 outline indices.
        IntBuffer tmp = ByteBuffer.allocateDirect(64000 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        tmp.put(outlineIndices);
        this.linesIndices = new IndexBuffer(tmp);
        linesNode.mesh = new Mesh(
                Mesh.PrimitiveType.LINES,
                linesIndices,
                vertexBuffers);

        this.trianglesNode = new SceneNode();
        assetManager = this.context.getAssets();

        // Triangles use faceColor, or half-transparent blue when it is null.
        Color trianglesColor = this.faceColor != null ? this.faceColor : Color.valueOf(Color.argb(0.5f, 0.f, 0.f, 1.f));
        shaderMaterial = null;
        try {
            ShaderProgram shaderProgram = ShaderProgram.fromAssets(
                    assetManager,
                    "shaders/defaultShader.vert",
                    "shaders/defaultShader.frag",
                    null);

            shaderProgram.setFloat("pointSize", 50.f);
            shaderProgram.setBlend(ShaderProgram.BlendFactor.SRC_ALPHA, ShaderProgram.BlendFactor.ONE_MINUS_SRC_ALPHA);
            shaderMaterial = new ShaderMaterial(shaderProgram, null, trianglesColor);
        } catch (IOException e) {
            Logger2.INSTANCE.error(e);
        }
        trianglesNode.material = shaderMaterial;
        addChild(trianglesNode);

        // Six indices per square form the triangles 0-1-3 and 1-2-3, which fill the quad of the
        // four corners; the faces leave the fifth vertex unused.
        int faceIndices[] = new int[4000 * 6];
        for (int t = 0; t < 4000; ++t) {
            faceIndices[t * 6 + 0] = t * 5 + 0;
            faceIndices[t * 6 + 1] = t * 5 + 1;
            faceIndices[t * 6 + 2] = t * 5 + 3;

            faceIndices[t * 6 + 3] = t * 5 + 1;
            faceIndices[t * 6 + 4] = t * 5 + 2;
            faceIndices[t * 6 + 5] = t * 5 + 3;
        }
        // 24000 ints hold exactly the 4000 × 6 face indices.
        tmp = ByteBuffer.allocateDirect(24000 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        tmp.put(faceIndices);
        this.trianglesIndices = new IndexBuffer(tmp);
        trianglesNode.mesh = new Mesh(
                Mesh.PrimitiveType.TRIANGLES,
                trianglesIndices,
                vertexBuffers);
        super.visible = visible;
    }

    public void draw() {
        // Both meshes read the same vertex buffer, limited to the vertexCount vertices written so
        // far.
        linesNode.mesh.render(
            vertexBuffer,
            vertexCount,
            0, 0,
            linesIndices);

        trianglesNode.mesh.render(
            vertexBuffer,
            vertexCount,
            0, 0,
            trianglesIndices);
    }
}
