package background;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.opengl.GLES30;
import android.opengl.GLUtils;

import app.overlay.GlBuffer;
import app.overlay.Mesh;
import app.overlay.ShaderProgram;
import app.overlay.Texture;
import app.overlay.VertexBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Full-screen quad that draws the AR camera image behind the scene. The AR library writes the
 * camera frame into cameraTexture; the caller maps NDC_COORDS into ndcCoords and textureCoords for
 * each frame and uploads them into ndcBuffer and textureBuffer.
 */
public class ScreenQuad {

    private static final int COORDS_BUFFER_SIZE = 2 * 4 * 4;

    /** The four corners of the screen in normalized device coordinates, as a triangle strip. */
    public static final FloatBuffer NDC_COORDS =
            ByteBuffer.allocateDirect(COORDS_BUFFER_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /** The four corners of a texture, in the same order as NDC_COORDS. */
    public static final FloatBuffer TEXTURE_COORDS =
            ByteBuffer.allocateDirect(COORDS_BUFFER_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();

    static {
        NDC_COORDS.put(new float[]{-1f, -1f, +1f, -1f, -1f, +1f, +1f, +1f});
        TEXTURE_COORDS.put(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
    }

    /** Transformed corners: three floats per corner, as the AR library writes 3D coordinates. */
    public final FloatBuffer ndcCoords =
            ByteBuffer.allocateDirect(NDC_COORDS.capacity() / 2 * 3 * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
    public final FloatBuffer textureCoords =
            ByteBuffer.allocateDirect(TEXTURE_COORDS.capacity() / 2 * 3 * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /** The camera frame, written by the AR library. */
    public final Texture cameraTexture;
    /** The luminance plane of the last CPU camera image. */
    public final Texture cameraImageTexture;
    /** Palette for the depth visualisation; null unless loaded. */
    public Texture depthColorPaletteTexture;

    public final VertexBuffer ndcBuffer;
    public final VertexBuffer textureBuffer;
    public final Mesh mesh;
    public ShaderProgram backgroundShader;

    public ScreenQuad() {
        cameraTexture = new Texture(Texture.Target.TEXTURE_EXTERNAL_OES, Texture.WrapMode.CLAMP_TO_EDGE, false);
        cameraImageTexture = new Texture(Texture.Target.TEXTURE_2D, Texture.WrapMode.CLAMP_TO_EDGE, false);
        ndcBuffer = new VertexBuffer(3, null);
        textureBuffer = new VertexBuffer(3, null);
        mesh = new Mesh(Mesh.PrimitiveType.TRIANGLE_STRIP, null, new VertexBuffer[]{ndcBuffer, textureBuffer});
    }

    /**
     * Loads the background shader: the camera image, or the depth visualisation when
     * showDepthMap is set.
     */
    public void loadShaders(AssetManager assets, boolean showDepthMap) throws IOException {
        if (backgroundShader != null) {
            backgroundShader.close();
            backgroundShader = null;
        }
        if (showDepthMap) {
            backgroundShader = ShaderProgram.fromAssets(assets, "shaders/background_show_depth_color_visualization.vert",
                    "shaders/background_show_depth_color_visualization.frag", null)
                    .setTexture("u_CameraDepthTexture", cameraImageTexture);
            if (depthColorPaletteTexture != null) {
                backgroundShader.setTexture("u_ColorMap", depthColorPaletteTexture);
            }
        } else {
            backgroundShader = ShaderProgram.fromAssets(assets, "shaders/background_show_camera.vert",
                    "shaders/background_show_camera.frag", null)
                    .setTexture("u_CameraColorTexture", cameraTexture);
        }
        backgroundShader.setDepthTest(false).setDepthWrite(false);
    }

    /** Loads the depth colour palette when the depth visualisation is used. */
    public void loadTextures(AssetManager assets, boolean showDepthMap) throws IOException {
        if (!showDepthMap || depthColorPaletteTexture != null) {
            return;
        }
        Bitmap bitmap;
        try (InputStream in = assets.open("models/depth_color_palette.png")) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Failed to decode models/depth_color_palette.png");
        }
        Texture texture = new Texture(Texture.Target.TEXTURE_2D, Texture.WrapMode.CLAMP_TO_EDGE, false);
        try {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture.getTextureId());
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
            GlBuffer.checkGlError("Failed to populate texture data", "texImage2D");
        } finally {
            bitmap.recycle();
        }
        depthColorPaletteTexture = texture;
    }

    /** Copies the luminance plane of a CPU camera image into cameraImageTexture. */
    public void updateCameraImage(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer source = plane.getBuffer();
        int rowStride = plane.getRowStride();
        ByteBuffer pixels;
        if (rowStride == width) {
            pixels = source;
        } else {
            // Rows are padded; copy them out tightly so GL reads width bytes per row.
            pixels = ByteBuffer.allocateDirect(width * height);
            byte[] row = new byte[width];
            for (int y = 0; y < height; y++) {
                source.position(y * rowStride);
                source.get(row, 0, width);
                pixels.put(row);
            }
            pixels.rewind();
        }
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, cameraImageTexture.getTextureId());
        GlBuffer.checkGlError("Failed to bind texture", "glBindTexture");
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ALIGNMENT, 1);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_R8, width, height, 0, GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE, pixels);
        GlBuffer.checkGlError("Failed to populate texture data", "glTexImage2D");
    }
}
