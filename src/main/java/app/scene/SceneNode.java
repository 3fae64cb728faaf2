package app.scene;

import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.camera.OrbitCamera;
import app.overlay.Mesh;
import app.overlay.RenderState;
import app.tracking.TrackingFrame;
import matrix4.Matrix4;

/**
 * A node of the scene graph: an optional mesh drawn with its material, and child nodes drawn
 * after it. A node that is not visible skips itself and its children. update draws the AR view
 * (projection and view from the tracking frame); draw draws the minimap view (from the orbit
 * camera).
 */
public class SceneNode {

    /** Uniform receiving the model-view-projection matrix, column-major. */
    public static final String MVP_UNIFORM = "u_ModelViewProjection";
    /** Uniform receiving the material color as RGBA. */
    public static final String COLOR_UNIFORM = "u_Color";

    public final List<SceneNode> childNodes = new ArrayList<>();
    /** The same list as childNodes. */
    public final List<SceneNode> children = childNodes;
    public Mesh mesh;
    public ShaderMaterial material;
    public boolean visible = true;

    public SceneNode() {
    }

    public void addChild(SceneNode child) {
        childNodes.add(child);
    }

    /** Whether this node and its children are drawn: the visible flag that render checks. */
    public boolean isEnabled() {
        return visible;
    }

    public void setEnabled(boolean enabled) {
        visible = enabled;
    }

    /** The node's transform relative to its parent; the identity unless overridden. */
    public Matrix4 createDefaultMatrix() {
        return identityMatrix();
    }

    public Matrix4 identityMatrix() {
        return new Matrix4(1);
    }

    // ---- AR view ----

    public void update(Matrix4 parentMatrix, TrackingFrame frame, RenderState renderState) {
        render(parentMatrix, frame, renderState);
    }

    public void render(Matrix4 parentMatrix, TrackingFrame frame, RenderState renderState) {
        if (!visible) {
            return;
        }
        drawSelf(parentMatrix, frame, renderState);
        Matrix4 childMatrix = modelMatrix(parentMatrix);
        for (SceneNode child : new ArrayList<>(childNodes)) {
            child.update(childMatrix, frame, renderState);
        }
    }

    /** Draws this node's own mesh with the frame's projection and view matrices. */
    public void drawSelf(Matrix4 parentMatrix, TrackingFrame frame, RenderState renderState) {
        // The tracking frame carries the camera projection matrix first and the view matrix
        // second, each as 16 column-major floats.
        float[] projection = frame != null && frame.rawPoints != null && frame.rawPoints.length == 16 ? frame.rawPoints : identity();
        float[] view = frame != null && frame.pointIds != null && frame.pointIds.length == 16 ? frame.pointIds : identity();
        drawMesh(parentMatrix, projection, view, renderState);
    }

    // ---- minimap view ----

    public void draw(Matrix4 parentMatrix, OrbitCamera camera, RenderState renderState) {
        render(parentMatrix, camera, renderState);
    }

    public void render(Matrix4 parentMatrix, OrbitCamera camera, RenderState renderState) {
        if (!visible) {
            return;
        }
        drawPicking(parentMatrix, camera, renderState);
        Matrix4 childMatrix = modelMatrix(parentMatrix);
        for (SceneNode child : new ArrayList<>(childNodes)) {
            child.draw(childMatrix, camera, renderState);
        }
    }

    /** Draws this node's own mesh as seen from the orbit camera. */
    public void drawPicking(Matrix4 parentMatrix, OrbitCamera camera, RenderState renderState) {
        drawMesh(parentMatrix, toArray(camera.projectionMatrix()), toArray(camera.viewMatrix), renderState);
    }

    /** This node's transform placed in its parent's: what its mesh and its children are drawn in. */
    private Matrix4 modelMatrix(Matrix4 parentMatrix) {
        float[] model = new float[16];
        Matrix.multiplyMM(model, 0, toArray(parentMatrix), 0, toArray(createDefaultMatrix()), 0);
        return new Matrix4(model, false);
    }

    private void drawMesh(Matrix4 parentMatrix, float[] projection, float[] view, RenderState renderState) {
        if (mesh == null || material == null || material.shaderProgram == null) {
            return;
        }
        float[] model = toArray(modelMatrix(parentMatrix));
        float[] viewProjection = new float[16];
        Matrix.multiplyMM(viewProjection, 0, projection, 0, view, 0);
        float[] modelViewProjection = new float[16];
        Matrix.multiplyMM(modelViewProjection, 0, viewProjection, 0, model, 0);
        material.shaderProgram.setMat4(MVP_UNIFORM, modelViewProjection);
        if (material.color != null) {
            material.shaderProgram.setVec4(COLOR_UNIFORM, new float[]{
                    material.color.red(), material.color.green(), material.color.blue(), material.color.alpha()});
        }
        renderState.draw(mesh, material.shaderProgram);
    }

    /** Releases this node's mesh. Children are left to their owner. */
    public void close() {
        if (mesh != null) {
            mesh.close();
        }
    }

    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    /** Matrix4 rows are OpenGL columns, so writing them in order gives column-major floats. */
    private static float[] toArray(Matrix4 matrix) {
        FloatBuffer buffer = FloatBuffer.allocate(16);
        matrix.writeTo(buffer);
        return buffer.array();
    }
}
