/*
 * Keeps a point cloud of fixed capacity in two direct buffers, xyzw positions and rgba colors, and
 * reports each written range to a listener. Batches queued in pendingBatches are drained
 * front-first by flushPending, which writes point by point at writeOffset and wraps around the
 * buffers. It widens the bounding box and its center through updateBounds, then passes the written
 * float range to onBatchReady. A previous instance can hand its buffers to the constructor for
 * reuse, and close resets the counters and queue and drops the buffers.
 */
package app.renderer;

import android.content.Context;

import app.geometry.FloatVector3;
import matrix4.Matrix4;
import app.overlay.Mesh;
import app.overlay.VertexBuffer;
import app.prefs.AppPreferences;
import app.scene.SceneNode;
import app.tracking.TrackingFrame;
import app.vector.Point3;
import app.vector.Vec4;
import app.vertex.Vertex;
import app.vertex.VertexBatch;
import logging.Logger2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class PointCloudNode extends SceneNode {

    /**
     * Caps the buffers, the id cache and the reported counts.
     */
    private static final int MAX_POINT_COUNT = 1000000;

    /**
     * Insertion-ordered; removeEldestEntry drops the oldest entry once the size exceeds
     * MAX_POINT_COUNT.
     */
    public LinkedHashMap<Long, Vec4> pointsById;

    public BufferCallback listener;
    public int depthPointsDensity;

    public FloatBuffer positionBuffer;
    public FloatBuffer colorBuffer;

    /**
     * writeOffset, batchStart and batchEnd are float indices, four per point, not point indices.
     */
    public int writeOffset = 0;
    /**
     * Counts every point ever written and keeps growing past MAX_POINT_COUNT; getPointCount caps
     * it.
     */
    public int pointCount = 0;
    public int batchStart = 0;
    public int batchEnd = 0;

    public boolean uploaded = false;
    public int uploadCount = 0;
    public Matrix4 defaultMatrix = createDefaultMatrix();

    public ArrayList<Vertex> tempVertices = new ArrayList<>();

    public FloatVector3 minBounds = null;
    public FloatVector3 maxBounds = null;
    public FloatVector3 centerPoint = new FloatVector3(0.0f, 0.0f, 0.0f);

    public interface BufferCallback {
        void onBatchReady (FloatBuffer vertexBuffer, FloatBuffer colorBuffer, int pointCount, int batchStart, int batchEnd, TrackingFrame viewState, FloatVector3 center);
    }

    public ArrayList<VertexBatch> pendingBatches = new ArrayList<>();
    public AtomicBoolean busy = new AtomicBoolean();

    public PointCloudNode(Context context, PointCloudNode prev) {
        init(context, prev);
    }

    public PointCloudNode(Context context) {
        init(context, null);
    }
    /**
     * 1,000,000 points * 4 floats * 4 bytes = 16,000,000 bytes per buffer.
     */
    public final FloatBuffer allocateBuffer() {
        return ByteBuffer
                .allocateDirect(MAX_POINT_COUNT * 4 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    public int getPointCount() {
        return MAX_POINT_COUNT < pointCount ? MAX_POINT_COUNT : pointCount;
    }

    public int getCacheSize() {
        return MAX_POINT_COUNT < pointsById.size() ? MAX_POINT_COUNT : pointsById.size();
    }

    public final void init(Context ctx, PointCloudNode prev) {
        if (prev == null) {
            this.positionBuffer = allocateBuffer();
            this.colorBuffer = allocateBuffer();
        } else {
            // The previous buffers are reused only if both exist; since writeOffset starts at 0,
            // new points overwrite them from the start.
            if (prev.positionBuffer == null || prev.colorBuffer == null){
                this.positionBuffer = allocateBuffer();
                this.colorBuffer = allocateBuffer();
            } else {
                this.positionBuffer = prev.positionBuffer;
                this.colorBuffer = prev.colorBuffer;
            }
        }
        // Both attributes have 4 components, matching the xyzw and rgba layout flushPending
        // writes.
        VertexBuffer[] vertexBuffers = new VertexBuffer[]{new VertexBuffer(4, positionBuffer), new VertexBuffer(4, colorBuffer)};
        this.mesh = new Mesh(Mesh.PrimitiveType.POINTS, null, vertexBuffers);
        this.pointsById = new LinkedHashMap<Long, Vec4>() {
            @Override
            public boolean removeEldestEntry(Map.Entry eldest) {
                return size() > MAX_POINT_COUNT;
            }
        };
        this.depthPointsDensity = AppPreferences.INSTANCE.getDepthPointsDensity(ctx);
        tempVertices.clear();
        this.busy.set(false);
    }

    public void flushPending() {
        if (pendingBatches.size() != 0) {
            VertexBatch batch = pendingBatches.get(0);
            batchStart = writeOffset;
            for (Vertex vertex : batch.vertices) {
                Point3 p = vertex.position;

                positionBuffer.put(writeOffset, ((Float) p.x).floatValue());
                positionBuffer.put(writeOffset + 1, ((Float) p.y).floatValue());
                positionBuffer.put(writeOffset + 2, ((Float) p.z).floatValue());
                positionBuffer.put(writeOffset + 3, ((Float) p.w).floatValue());

                Point3 c = vertex.color;
                // RGB is scaled from 0..255 to 0..1 while alpha is stored unchanged.
                colorBuffer.put(writeOffset, ((Float) c.x).floatValue() / 255.0f);
                colorBuffer.put(writeOffset + 1, ((Float) c.y).floatValue() / 255.0f);
                colorBuffer.put(writeOffset + 2, ((Float) c.z).floatValue() / 255.0f);
                colorBuffer.put(writeOffset + 3, ((Float) c.w).floatValue());

                int multiple;
                // Until MAX_POINT_COUNT points have been written, points are stored contiguously;
                // after that each point advances 10 to 99 slots at random, so new points overwrite
                // scattered old ones instead of the oldest run.
                if (pointCount < MAX_POINT_COUNT) {
                    multiple = 1;
                } else {
                    multiple = new Random().nextInt(90) + 10; // [10, 100)
                }

                // The modulo keeps the offset below 4,000,000 and a multiple of 4; offset
                // 3,999,900 with multiple 50 gives 4,000,100 % 4,000,000 = 100.
                writeOffset = (writeOffset + 4 * multiple) % (MAX_POINT_COUNT * 4);

                pointCount++;

                updateBounds(new FloatVector3(vertex.position));
            }
            // After a wrap batchEnd can be smaller than batchStart.
            batchEnd = writeOffset;

            if (listener != null) {
                // The listener receives the uncapped pointCount and the same centerPoint object
                // that updateBounds keeps changing.
                listener.onBatchReady(positionBuffer, colorBuffer, pointCount, batchStart, batchEnd, viewState, centerPoint);
            }
            uploaded = true;
            pendingBatches.remove(0);

            // Recurses until the queue is empty, then clears busy.
            flushPending();
        } else {
            busy.set(false);
        }
    }

    public TrackingFrame viewState;

    /**
     * On the first vertex minBounds takes the passed object and maxBounds a separate copy, so
     * later updates to one leave the other alone; min (0,-2,1) and max (4,2,3) give center
     * (2,0,2).
     */
    public final void updateBounds(FloatVector3 vertex) {
        float posX = vertex.x.floatValue();
        float posY = vertex.y.floatValue();
        float posZ = vertex.z.floatValue();

        if (minBounds == null) {
            minBounds = vertex;
            maxBounds = new FloatVector3(posX, posY, posZ);
        } else {
            if (posX < minBounds.x.floatValue()) {
                minBounds.x = Float.valueOf(posX);
            }
            if (posY < minBounds.y.floatValue()) {
                minBounds.y = Float.valueOf(posY);
            }
            if (posZ < minBounds.z.floatValue()) {
                minBounds.z = Float.valueOf(posZ);
            }
            if (posX > maxBounds.x.floatValue()) {
                maxBounds.x = Float.valueOf(posX);
            }
            if (posY > maxBounds.y.floatValue()) {
                maxBounds.y = Float.valueOf(posY);
            }
            if (posZ > maxBounds.z.floatValue()) {
                maxBounds.z = Float.valueOf(posZ);
            }
        }
        centerPoint.x = (minBounds.x.floatValue() + maxBounds.x.floatValue()) / 2.0f;
        centerPoint.y = (minBounds.y.floatValue() + maxBounds.y.floatValue()) / 2.0f;
        centerPoint.z = (minBounds.z.floatValue() + maxBounds.z.floatValue()) / 2.0f;
    }

    @Override
    public void close() {
        super.close();

        Logger2.tree.d("gl-resources: close PointCloudNode");
        
        if (positionBuffer != null) {
            positionBuffer.clear();
        }
        if (colorBuffer != null) {
            colorBuffer.clear();
        }
        
        // minBounds, maxBounds and centerPoint are not reset here.
        pointsById = null;
        positionBuffer = null;
        colorBuffer = null;
        tempVertices = null;
        
        writeOffset = 0;
        pointCount = 0;
        batchStart = 0;
        batchEnd = 0;
        uploaded = false;
        uploadCount = 0;
        
        busy.set(false);
        pendingBatches.clear();
    }
}
