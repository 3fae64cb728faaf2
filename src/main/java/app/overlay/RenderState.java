package app.overlay;

import android.content.res.AssetManager;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives a GLSurfaceView with an OpenGL ES 3 context and passes its callbacks to a listener, with
 * itself as the drawing context.
 */
public class RenderState {

    /** Receives the surface callbacks on the GL thread. */
    public interface SceneRendererListener {
        /** The GL context is ready; by default this reports onSessionStarted. */
        default void onSurfaceCreated(RenderState renderState) {
            onSessionStarted(renderState);
        }

        /** Called from the default onSurfaceCreated; listeners override one of the two. */
        default void onSessionStarted(RenderState renderState) {
        }

        void onSurfaceChanged(RenderState renderState, int width, int height);

        void onDrawFrame(RenderState renderState);
    }

    public final AssetManager assetManager;
    public int viewportWidth = 1;
    public int viewportHeight = 1;

    public RenderState(GLSurfaceView glSurfaceView, SceneRendererListener listener, AssetManager assetManager) {
        this.assetManager = assetManager;
        glSurfaceView.setPreserveEGLContextOnPause(true);
        glSurfaceView.setEGLContextClientVersion(3);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES30.glEnable(GLES30.GL_BLEND);
                GlBuffer.checkGlError("Failed to enable blending", "glEnable");
                listener.onSurfaceCreated(RenderState.this);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int w, int h) {
                viewportWidth = w;
                viewportHeight = h;
                listener.onSurfaceChanged(RenderState.this, w, h);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                clear(0f, 0f, 0f, 1f);
                listener.onDrawFrame(RenderState.this);
            }
        });
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        glSurfaceView.setWillNotDraw(false);
    }

    /** Draws the mesh with the shader's state and uniform values. */
    public void draw(Mesh mesh, ShaderProgram shader) {
        shader.use();
        GLES30.glViewport(0, 0, viewportWidth, viewportHeight);
        mesh.lowLevelDraw();
    }

    public void clear(float r, float g, float b, float a) {
        GLES30.glClearColor(r, g, b, a);
        GLES30.glDepthMask(true);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        GlBuffer.checkGlError("Failed to clear", "glClear");
    }
}
