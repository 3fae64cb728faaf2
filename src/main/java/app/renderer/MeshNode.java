/*
 * Builds a mesh overlay from four child scene nodes. Grid lines, cross lines and filled triangles
 * are drawn through precomputed index buffers, and a point layer is drawn without indices. The
 * constructor sizes every buffer from meshDensity, fills each index pattern as groups of four
 * vertices per quad, then calls applyConfig to set visibility. Vertex batches queued in
 * pendingMeshes are drained front-first by flushPending, which writes each vertex through
 * appendVertex into both the shared vertex buffer and the smaller point buffer, and clears busy
 * once the queue is empty. close clears the buffers and drops their references, so appendVertex
 * must not run after it.
 */
package app.renderer;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES30;

import app.camera.OrbitCamera;
import matrix4.Matrix4;
import app.overlay.IndexBuffer;
import app.overlay.Mesh;
import app.overlay.RenderState;
import app.overlay.ShaderProgram;
import app.overlay.VertexBuffer;
import app.scene.SceneNode;
import app.scene.ShaderMaterial;
import me.RendererSettingsData;
import app.tracking.TrackingFrame;
import app.vector.Vec4;
import app.vertex.Vertex;
import app.vertex.VertexBatch;
import logging.Logger2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class MeshNode extends SceneNode {

    /**
     * Queue consumed from index 0 by flushPending; each batch's vertices must come in groups of
     * four, one group per quad.
     */
    public ArrayList<VertexBatch> pendingMeshes = new ArrayList<>();
    /**
     * Set back to false by flushPending once the queue is empty and by close; nothing in this
     * class sets it to true.
     */
    public AtomicBoolean busy = new AtomicBoolean();

    public FloatBuffer vertexBuffer;
    /**
     * Number of xyz triples written to vertexBuffer; flushPending never resets it, so successive
     * batches append after each other until close sets it to 0, and a write past capacity makes
     * FloatBuffer.put throw IndexOutOfBoundsException.
     */
    public int vertexCount = 0;

    /**
     * Unlike vertexBuffer, this is rewritten from slot 0 for every batch and padded, so it holds
     * only the latest batch.
     */
    public FloatBuffer pointBuffer;
    public int pointCount = 0;

    public SceneNode gridLines;
    public SceneNode crossLines;
    public SceneNode rgbPoints;
    public SceneNode triangleNode;

    public IndexBuffer gridIndices;
    public IndexBuffer crossIndices;
    public IndexBuffer triangleIndices;

    /**
     * gridWidth equals meshDensity and gridHeight is twice that; (gridHeight - 1) * (gridWidth -
     * 1) is the cell count that every buffer size below scales with.
     */
    public int gridWidth;
    public int gridHeight;

    public Matrix4 defaultMatrix = createDefaultMatrix();

    public Context context;

    /**
     * Channel values in 0..1 for the float overload of Color.argb.
     */
    public final float[] whiteRgb = new float[]{1.0f, 1.0f, 1.0f};
    public final float[] greenRgb = new float[]{0.2f, 0.9f, 0.2f};
    
    public MeshNode(Context ctx, RendererSettingsData settingsData) {
        this.context = ctx;
        this.gridWidth = settingsData.meshDensity;

        this.gridHeight = settingsData.meshDensity * 2;
        // Room for cells * 4000 quads of four xyz vertices, exactly the highest vertex the grid
        // and triangle indices can reach; meshDensity 2 gives 3 cells, so 3 * 16000 * 3 = 144000
        // floats, or 576000 bytes.
        int gridVertexPositionCount = (gridHeight - 1) * (gridWidth - 1) * 16000 * 3;
        vertexBuffer = ByteBuffer
                .allocateDirect(gridVertexPositionCount * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Both attributes wrap the same buffer, one read with 3 components and one with 4.
        VertexBuffer[] vertexBuffers = new VertexBuffer[]{
                new VertexBuffer(3, vertexBuffer),
                new VertexBuffer(4, vertexBuffer)
        };
        // Four xyz vertices per cell; for meshDensity 2 that is 3 * 4 * 3 = 36 floats, or 12
        // points.
        int gridPointPositionCount = (gridHeight - 1) * (gridWidth - 1) * 4 * 3;
        pointBuffer = ByteBuffer
                .allocateDirect(gridPointPositionCount * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        VertexBuffer[] pointBuffers = new VertexBuffer[]{
                new VertexBuffer(3, pointBuffer),
                new VertexBuffer(4, pointBuffer)
        };


        // Setup child nodes.
        ArrayList<SceneNode> nodes = new ArrayList<>();
        this.gridLines = new SceneNode();
        // Alpha comes from the configured mesh color while RGB stays fixed white.
        Color gridColor = whiteWithAlpha(settingsData.meshColor.alpha());
        ShaderMaterial gridMaterial;
        // If the shader assets fail to load, the error is logged and the node keeps a null
        // material.
        try {
            ShaderProgram shader = ShaderProgram.fromAssets(context.getAssets(),
                    "shaders/defaultShader.vert", "shaders/defaultShader.frag", null);
            shader.setFloat("pointSize", 50.0f);
            shader.setBlendFunc(ShaderProgram.BlendFactor.SRC_ALPHA, ShaderProgram.BlendFactor.ONE_MINUS_SRC_ALPHA);
            gridMaterial = new ShaderMaterial(shader, null, gridColor);
        } catch (IOException e) {
            Logger2.tree.error(e);
            gridMaterial = null;
        }
        gridLines.material = gridMaterial;
        addChild(gridLines);

        // Each 10-index group draws a quad's outline 0-1, 1-3, 3-2, 2-0 plus the diagonal 0-3 as
        // LINES pairs, with offset = group * 4, so group 1 yields 4,5,5,7,7,6,6,4,4,7; vertices 0
        // and 3 of each quad must be opposite corners.
        int[] indexData = new int[(gridHeight - 1) * (gridWidth - 1) * 10 * 4000]; // 10 indices per quad
        for (int i = 0; i < (gridHeight - 1) * (gridWidth - 1) * 4000 * 10; i += 10) {
            int offset = (i / 10) * 4;
            // edge 0-1
            indexData[i] = offset;
            indexData[i + 1] = offset + 1;
            // edge 1-3
            indexData[i + 2] = offset + 1;
            indexData[i + 3] = offset + 3;
            // edge 3-2
            indexData[i + 4] = offset + 3;
            indexData[i + 5] = offset + 2;
            // edge 2-0
            indexData[i + 6] = offset + 2;
            indexData[i + 7] = offset;

            // cross lines
            indexData[i + 8] = offset;
            indexData[i + 9] = offset + 3;
        }
        IntBuffer ib = ByteBuffer.allocateDirect(indexData.length * 4).order(ByteOrder.nativeOrder())
                .asIntBuffer();
        ib.put(indexData);
        gridIndices = new IndexBuffer(ib);
        gridLines.mesh = new Mesh(Mesh.PrimitiveType.LINES, gridIndices, vertexBuffers);

        crossLines = new SceneNode();
        Color crossColor = whiteWithAlpha(settingsData.meshColor.alpha());
        ShaderMaterial crossMaterial;
        try {
            ShaderProgram shader = ShaderProgram.fromAssets(context.getAssets(),
                    "shaders/defaultShader.vert", "shaders/defaultShader.frag", null);
            shader.setFloat("pointSize", 50.0f);
            shader.setBlendFunc(ShaderProgram.BlendFactor.SRC_ALPHA, ShaderProgram.BlendFactor.ONE_MINUS_SRC_ALPHA);
            crossMaterial = new ShaderMaterial(shader, null, crossColor);
        } catch (IOException e) {
            Logger2.tree.error(e);
            crossMaterial = null;
        }
        crossLines.material = crossMaterial;
        addChild(crossLines);
        // Same pattern but only one quad per cell, matching the four-vertices-per-cell capacity of
        // pointBuffer, which this mesh reads.
        int[] crossIndexData = new int[(gridHeight - 1) * (gridWidth - 1) * 10]; // 10 indices per quad
        for (int i = 0; i < (gridHeight - 1) * (gridWidth - 1) * 10; i += 10) {
            int offset = (i / 10) * 4;
            // edge 0-1
            crossIndexData[i] = offset;
            crossIndexData[i + 1] = offset + 1;
            // edge 1-3
            crossIndexData[i + 2] = offset + 1;
            crossIndexData[i + 3] = offset + 3;
            // edge 3-2
            crossIndexData[i + 4] = offset + 3;
            crossIndexData[i + 5] = offset + 2;
            // edge 2-0
            crossIndexData[i + 6] = offset + 2;
            crossIndexData[i + 7] = offset;

            // cross lines
            crossIndexData[i + 8] = offset;
            crossIndexData[i + 9] = offset + 3;
        }
        IntBuffer crossIb = ByteBuffer.allocateDirect(crossIndexData.length * 4).order(ByteOrder.nativeOrder())
                .asIntBuffer();
        crossIb.put(crossIndexData);
        crossIndices = new IndexBuffer(crossIb);
        crossLines.mesh = new Mesh(Mesh.PrimitiveType.LINES, crossIndices, pointBuffers);

        this.rgbPoints = new SceneNode();
        Color pointColor = greenWithAlpha(settingsData.meshColor.alpha());
        float[] pointRgba = {pointColor.red(), pointColor.green(), pointColor.blue(), pointColor.alpha()};
        // Bigger points when they are the only visible layer, otherwise 6; applyConfig recomputes
        // this with the same rule.
        float pointSize = settingsData.meshPointsVisibility && !settingsData.meshLinesVisibility
                && !settingsData.meshTrianglesVisibility ? 8.0f : 6.0f;
        ShaderMaterial pointMaterial;
        try {
            ShaderProgram shader = ShaderProgram.fromAssets(context.getAssets(),
                    "shaders/circleShader.vert", "shaders/circleShader.frag", null);
            shader.setFloat("circlePointSize", pointSize);
            shader.setFloatArray("circlePointColor", pointRgba);
            shader.setBlendFunc(ShaderProgram.BlendFactor.SRC_ALPHA, ShaderProgram.BlendFactor.ONE_MINUS_SRC_ALPHA);
            // With depth writing and testing off, points draw over the lines and triangles
            // regardless of depth.
            shader.depthWrite = false;
            shader.depthTest = false;
            pointMaterial = new ShaderMaterial(shader);
        } catch (IOException e) {
            Logger2.tree.error(e);
            pointMaterial = null;
        }
        rgbPoints.material = pointMaterial;
        addChild(rgbPoints);
        // Without an index buffer every vertex in vertexBuffer becomes a point, in stored order.
        rgbPoints.mesh = new Mesh(Mesh.PrimitiveType.POINTS, null, vertexBuffers);

        this.triangleNode = new SceneNode();
        ShaderMaterial triangleMaterial;
        try {
            ShaderProgram shader = ShaderProgram.fromAssets(context.getAssets(),
                    "shaders/defaultShader.vert", "shaders/defaultShader.frag", null);
            shader.setBlendFunc(ShaderProgram.BlendFactor.SRC_ALPHA, ShaderProgram.BlendFactor.ONE_MINUS_SRC_ALPHA);
            triangleMaterial = new ShaderMaterial(shader, null, settingsData.meshColor);
        } catch (IOException e) {
            Logger2.tree.error(e);
            triangleMaterial = new ShaderMaterial(null, null, settingsData.meshColor);
        }
        triangleNode.material = triangleMaterial;
        addChild(triangleNode);

        // Two triangles per quad, 0-1-3 and 3-2-0, sharing the diagonal 0-3 that the grid also
        // draws; same quad capacity as the grid indices.
        int[] indexDataTriangle = new int[(gridHeight - 1) * (gridWidth - 1) * 6 * 4000]; // 6 indices per quad
        for (int i = 0; i < (gridHeight - 1) * (gridWidth - 1) * 4000 * 6; i += 6) {
            int offset = (i / 6) * 4;
            indexDataTriangle[i] = offset;
            indexDataTriangle[i + 1] = offset + 1;
            indexDataTriangle[i + 2] = offset + 3;

            indexDataTriangle[i + 3] = offset + 3;
            indexDataTriangle[i + 4] = offset + 2;
            indexDataTriangle[i + 5] = offset;
        }
        IntBuffer itb = ByteBuffer.allocateDirect(indexDataTriangle.length * 4).order(ByteOrder.nativeOrder())
                .asIntBuffer();
        itb.put(indexDataTriangle);
        triangleIndices = new IndexBuffer(itb);
        triangleNode.mesh = new Mesh(Mesh.PrimitiveType.TRIANGLES, triangleIndices, vertexBuffers);

        // Runs last so that every child exists before its visibility is set.
        applyConfig(settingsData);
    }
    
    /**
     * Can be rerun with new settings; crossLines follows meshTrianglesVisibility rather than
     * meshLinesVisibility, and rgbPoints is shown whenever it has a material, with
     * meshPointsVisibility affecting only the point size.
     */
    public void applyConfig(RendererSettingsData settingsData) {
        visible = settingsData.showMeshState;
        if (triangleNode != null) {
            triangleNode.visible = settingsData.meshTrianglesVisibility;
        }
        if (gridLines != null) {
            gridLines.visible = settingsData.meshLinesVisibility;
        }
        if (crossLines != null) {
            crossLines.visible = settingsData.meshTrianglesVisibility;
        }
        if (rgbPoints != null) {
            ShaderMaterial sm = rgbPoints.material;
            if (sm != null) {
                rgbPoints.visible = true;
                sm.shaderProgram.setFloat("circlePointSize",
                        settingsData.meshPointsVisibility && !settingsData.meshLinesVisibility && !settingsData.meshTrianglesVisibility ? 8.0f : 6.0f);
            }
        }
    }

    @Override
    public void drawSelf(Matrix4 proj_view, TrackingFrame viewState, RenderState overlay) {
        Mesh mesh = this.gridLines.mesh;
        // requireNonNull throws if a child has no mesh, so the comparison always passes;
        // glLineWidth sets global GL state, so width 6 applies to the lines the base class then
        // draws.
        if (Objects.requireNonNull(mesh) != null) {
            GLES30.glLineWidth(6);
        }

        mesh = this.crossLines.mesh;
        if (Objects.requireNonNull(mesh) != null) {
            GLES30.glLineWidth(6);
        }
        super.drawSelf(proj_view, viewState, overlay);
    }

    @Override
    public void drawPicking(Matrix4 proj_view, OrbitCamera camera, RenderState overlay) {
        Mesh mesh = this.gridLines.mesh;
        // Same line-width setup as drawSelf, for the picking pass.
        if (Objects.requireNonNull(mesh) != null) {
            GLES30.glLineWidth(6);
        }

        mesh = this.crossLines.mesh;
        if (Objects.requireNonNull(mesh) != null) {
            GLES30.glLineWidth(6);
        }
        super.drawPicking(proj_view, camera, overlay);
    }

    /**
     * Handles one batch per call and recurses, so the recursion depth equals the queue length.
     */
    public void flushPending() {
        if (pendingMeshes.size() != 0) {
            VertexBatch batch = pendingMeshes.get(0);
            ArrayList<Vertex> vertices = batch.vertices;

            pointCount = 0;
            // clear resets position and sets limit to capacity without erasing data; the padding
            // loop below relies on that limit.
            this.pointBuffer.clear();

            // Four vertices are read per step, so a vertex count not divisible by four throws
            // IndexOutOfBoundsException on the last group.
            for (int i = 0; i < vertices.size(); i += 4) {
                Vec4 vertex = vertices.get(i).position;
                Vec4 vertex2 = vertices.get(i + 1).position;
                Vec4 vertex3 = vertices.get(i + 2).position;
                Vec4 vertex4 = vertices.get(i + 3).position;
                appendVertex(vertex);
                appendVertex(vertex2);
                appendVertex(vertex3);
                appendVertex(vertex4);
            }


            // Unused point slots are filled with (-1, -1, -1); with a 36-float buffer and an
            // 8-vertex batch, points 8 to 11 are padded.
            while (pointCount < pointBuffer.limit() / 3) {
                int i = pointCount * 3;
                pointBuffer.put(i, -1);
                pointBuffer.put(i +1, -1);
                pointBuffer.put(i + 2, -1);
                pointCount++;
            }
            // The batch is removed only after all its vertices are written.
            pendingMeshes.remove(0);
            flushPending();
        } else {
            this.busy.set(false);
        }
    }

    @Override
    public void close() {
        // The base class closes first, then this node's own buffers are reset.
        super.close();

        Logger2.tree.d("gl-resources: close MeshNode");
        
        // clear only resets position and limit; the references are dropped below.
        if (vertexBuffer != null) {
            vertexBuffer.clear();
        }
        if (pointBuffer != null) {
            pointBuffer.clear();
        }
        if (gridIndices != null) {
            gridIndices.buffer.release();
        }
        if (crossIndices != null) {
            crossIndices.buffer.release();
        }
        if (triangleIndices != null) {
            triangleIndices.buffer.release();
        }
        
        vertexBuffer = null;
        pointBuffer = null;
        gridIndices = null;
        crossIndices = null;
        triangleIndices = null;
        // pointCount is left as is, since the next flushPending sets it to 0 before writing.
        vertexCount = 0;
        busy.set(false);
    }

    /**
     * Absolute puts write the same xyz at vertexCount into vertexBuffer and at pointCount into
     * pointBuffer, leaving both buffers' positions untouched.
     */
    public void appendVertex(Vec4 vertex) {
        int vertexIndex = vertexCount * 3;
        this.vertexBuffer.put(vertexIndex, vertex.x.floatValue());
        this.vertexBuffer.put(vertexIndex + 1, vertex.y.floatValue());
        this.vertexBuffer.put(vertexIndex + 2, vertex.z.floatValue());
        vertexCount++;

        int pointIndex = pointCount * 3;
        this.pointBuffer.put(pointIndex, vertex.x.floatValue());
        this.pointBuffer.put(pointIndex + 1, vertex.y.floatValue());
        this.pointBuffer.put(pointIndex + 2, vertex.z.floatValue());
        pointCount++;
    }

    /**
     * Diagonal (1, -1, -1, 1) keeps x and negates y and z, a half turn about the x axis.
     */
    @Override
    public Matrix4 createDefaultMatrix() {
        return new Matrix4(
                Integer.valueOf(1), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0),
                Integer.valueOf(0), Integer.valueOf(-1), Integer.valueOf(0), Integer.valueOf(0),
                Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(-1), Integer.valueOf(0),
                Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(1)
        );
    }

    /**
     * The float Color.argb packs the channels into an int, so each is rounded to 8 bits before
     * Color.valueOf unpacks them.
     */
    public final Color whiteWithAlpha(float alpha) {
        return Color.valueOf(Color.argb(alpha, whiteRgb[0], whiteRgb[1], whiteRgb[2]));
    }

    public final Color greenWithAlpha(float alpha) {
        return Color.valueOf(Color.argb(alpha, greenRgb[0], greenRgb[1], greenRgb[2]));
    }

}
