/*
 * Draws one detected tag as a closed green outline through four world-space points. The
 * constructor allocates a 12-float buffer, builds a LINE_LOOP mesh over it with the default
 * shader, then fills it through updatePoints, which can be called again to move the outline.
 * ExcludedIdFilter compares tagIndex with its exclusion list to decide whether the node is kept.
 * The line width is set again before drawing and picking because it is global GL state that other
 * nodes change.
 */
package app.renderer;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES30;

import app.camera.OrbitCamera;
import app.geometry.FloatVector3;
import matrix4.Matrix4;
import app.overlay.Mesh;
import app.overlay.RenderState;
import app.overlay.ShaderProgram;
import app.overlay.VertexBuffer;
import app.scene.SceneNode;
import app.scene.ShaderMaterial;
import app.tracking.TrackingFrame;
import logging.Logger2;

import com.gardelio.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public final class TagDetectionChildNode extends SceneNode {

    public FloatBuffer pointBuffer;

    public final Context context;
    public final int vertexCount;
    public final int componentCount;
    public final List<FloatVector3> points;
    public final int lineWidth;

    public final int tagIndex;

    public TagDetectionChildNode(Context context, List<FloatVector3> points, int tagIndex) {
        super();
        this.context = context;
        this.points = points;
        this.tagIndex = tagIndex;
        this.vertexCount = 4;
        this.componentCount = 3;
        this.lineWidth = 10;
        // 4 vertices * 3 components * 4 bytes = 48 bytes; allocateDirect starts it zero-filled.
        FloatBuffer floatBuffer = ByteBuffer
                .allocateDirect(vertexCount * componentCount * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.pointBuffer = floatBuffer;
        List<VertexBuffer> vertexBuffers = new ArrayList<>();
        vertexBuffers.add(new VertexBuffer(3, this.pointBuffer));
        Color c = Color.valueOf(context.getColor(R.color.colorGreen));
        ShaderMaterial lineMaterial;
        try {
            ShaderProgram shader = ShaderProgram.fromAssets(context.getAssets(),
                    "shaders/defaultShader.vert", "shaders/defaultShader.frag", null);
            shader.setFloat("pointSize", 50.0f);
            shader.setBlendFunc(ShaderProgram.BlendFactor.SRC_ALPHA, ShaderProgram.BlendFactor.ONE_MINUS_SRC_ALPHA);
            lineMaterial = new ShaderMaterial(shader, null, c);
        } catch (IOException e) {
            // A shader load failure is logged and leaves the node without a material.
            Logger2.tree.error(e);
            lineMaterial = null;
        }
        this.material = lineMaterial;

        // LINE_LOOP joins the last point back to the first, closing the quad.
        this.mesh = new Mesh(Mesh.PrimitiveType.LINE_LOOP, null, vertexBuffers.toArray(new VertexBuffer[0]));
        GLES30.glLineWidth(this.lineWidth);
        // Needs mesh to be assigned already, since updatePoints ends with mesh.update.
        updatePoints(points);
    }

    @Override
    public void drawSelf(Matrix4 proj_view, TrackingFrame viewState, RenderState overlay) {
        if (mesh != null) {
            GLES30.glLineWidth(this.lineWidth);
        }
        super.drawSelf(proj_view, viewState, overlay);
    }

    @Override
    public void close() {
        super.close();
        
        Logger2.tree.d("gl-resources: close TagDetectionChildNode");

        if (pointBuffer != null) {
            pointBuffer.clear();
        }
        pointBuffer = null;
    }

    @Override
    public void drawPicking(Matrix4 proj_view, OrbitCamera camera, RenderState overlay) {
        if (mesh != null) {
            GLES30.glLineWidth(this.lineWidth);
        }
        super.drawPicking(proj_view, camera, overlay);
    }

    /**
     * Writes point n at float index 3 * n; a fifth point throws IndexOutOfBoundsException, fewer
     * points leave the later slots with their previous values, and after close the null checks
     * skip the writes.
     */
    public final void updatePoints(List<FloatVector3> pointsInWorldCoordinates) {
        int position = 0;
        for (Object item : pointsInWorldCoordinates) {
            FloatVector3 pointsInWorldCoordinate = (FloatVector3) item;
            FloatBuffer floatBuffer = this.pointBuffer;
            if (floatBuffer != null) {
                floatBuffer.put(this.componentCount * position, pointsInWorldCoordinate.x.floatValue());
            }
            FloatBuffer floatBuffer2 = this.pointBuffer;
            if (floatBuffer2 != null) {
                floatBuffer2.put((this.componentCount * position) + 1, pointsInWorldCoordinate.y.floatValue());
            }
            FloatBuffer floatBuffer3 = this.pointBuffer;
            if (floatBuffer3 != null) {
                floatBuffer3.put((this.componentCount * position) + 2, pointsInWorldCoordinate.z.floatValue());
            }
            position++;
        }
        Mesh mesh2 = this.mesh;
        // Always uploads all 4 vertices, 12 floats, whatever number of points was passed.
        mesh2.update(this.pointBuffer, this.vertexCount, 0, this.componentCount * this.vertexCount, null);
    }
}
