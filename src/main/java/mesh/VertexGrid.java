package mesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import app.geometry.FloatVector3;
import app.tracking.TrackingFrame;
import app.vector.Vec4;
import app.vertex.Vertex;
import capture.CaptureRecord;
import matrix4.Matrix4;
import projection.Projection;
import util.CoordinateUtils;

/**
 * A columns x rows grid laid over the depth plane of one capture, for the depth mesh. Each grid
 * node is unprojected at its depth into the scene: the ray through the pixel (inverse
 * intrinsics) is scaled by the depth, taken into the AR camera axes by matrix and placed with the
 * capture's camera pose. vertices collects the corners of the quads that the caller keeps.
 */
public final class VertexGrid {

    public final CaptureRecord record;
    public final int columns;
    public final int rows;
    public final Matrix4 matrix;
    public final ArrayList<Vertex> vertices = new ArrayList<>();

    public VertexGrid(CaptureRecord record, int columns, int rows, Matrix4 matrix) {
        this.record = record;
        this.columns = columns;
        this.rows = rows;
        this.matrix = matrix;
    }

    /**
     * The vertex of grid node (column, row), read at depth pixel ((column + 1) * cellWidth,
     * (row + 1) * cellHeight) of depth (DEPTH16 millimetres). Its position is the world point with
     * w holding the depth in metres; its colour is white. Null when the pixel has no depth, lies
     * outside the plane, or the capture has no frame.
     */
    public Vertex getVertex(ByteBuffer depth, int cellWidth, int cellHeight, int column, int row) {
        TrackingFrame frame = record.frame;
        if (depth == null || frame == null) {
            return null;
        }
        int x = (column + 1) * cellWidth;
        int y = (row + 1) * cellHeight;
        if (x >= record.depthWidth || y >= record.depthHeight) {
            return null;
        }
        ShortBuffer samples = depth.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
        int rowShorts = record.depthRowStride > 0 ? record.depthRowStride / 2 : record.depthWidth;
        int pixelShorts = record.depthPixelStride > 0 ? record.depthPixelStride / 2 : 1;
        int index = y * rowShorts + x * pixelShorts;
        if (index >= samples.limit()) {
            return null;
        }
        float meters = (samples.get(index) & 0xFFFF) / 1000.0f;
        if (meters <= 0.0f) {
            return null;
        }
        // The depth pixel is scaled to the camera image the intrinsics belong to.
        int[] imageSize = frame.trackables.imageSize;
        float imageX = x * (float) imageSize[0] / record.depthWidth;
        float imageY = y * (float) imageSize[1] / record.depthHeight;
        Projection inverse = CoordinateUtils.projectionOf(frame).inverse();
        FloatVector3 ray = inverse.project(new FloatVector3(imageX, imageY, 1.0f));
        Vec4 camera = matrix.transform(new Vec4(ray.x * meters, ray.y * meters, ray.z * meters, 1.0f));
        Vec4 world = frame.arState.camera.transform(camera);
        return new Vertex(new Vec4(world.x, world.y, world.z, meters), new Vec4(1.0f, 1.0f, 1.0f, 1.0f));
    }
}
