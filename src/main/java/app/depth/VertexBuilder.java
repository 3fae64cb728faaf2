package app.depth;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import app.geometry.FloatVector3;
import app.tracking.TrackingFrame;
import app.vector.Vec4;
import app.vertex.Vertex;
import camera.takephoto.PointTracker;
import capture.CaptureRecord;
import matrix4.Matrix4;
import point.IntPoint;
import projection.Projection;
import util.CoordinateUtils;
import android.graphics.Color;

/**
 * Turns the depth plane of a saved capture into coloured world-space points for the depth
 * overlay. The plane is sampled on an even grid so that at most pointsPerFrame points come out;
 * pixels without depth are skipped. Each sample is scaled to the camera image the intrinsics
 * belong to, unprojected at its depth through the capture's camera pose (as tag points are) and
 * coloured from the capture bitmap.
 */
public final class VertexBuilder {

    public final CaptureRecord record;
    public final int pointsPerFrame;

    public VertexBuilder(CaptureRecord record, int pointsPerFrame) {
        this.record = record;
        this.pointsPerFrame = pointsPerFrame;
    }

    public ArrayList<Vertex> build() {
        ArrayList<Vertex> vertices = new ArrayList<>();
        ByteBuffer depthBuffer = record.depthBuffer;
        TrackingFrame frame = record.frame;
        int width = record.depthWidth;
        int height = record.depthHeight;
        if (depthBuffer == null || frame == null || width <= 0 || height <= 0 || pointsPerFrame <= 0) {
            return vertices;
        }
        // Even grid: 256x192 depth pixels and 7000 points give a step of 2.
        int step = Math.max(1, (int) Math.ceil(Math.sqrt((double) width * height / pointsPerFrame)));
        // DEPTH16 samples are millimetres in native byte order; the record's own buffer is left as
        // it is.
        ShortBuffer depth = depthBuffer.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
        int rowShorts = record.depthRowStride > 0 ? record.depthRowStride / 2 : width;
        int pixelShorts = record.depthPixelStride > 0 ? record.depthPixelStride / 2 : 1;

        int[] imageSize = frame.trackables.imageSize;
        float scaleX = (float) imageSize[0] / width;
        float scaleY = (float) imageSize[1] / height;
        Projection inverse = CoordinateUtils.projectionOf(frame).inverse();
        Matrix4 pose = frame.arState.camera;
        Bitmap bitmap = record.bitmap;

        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int index = y * rowShorts + x * pixelShorts;
                if (index >= depth.limit()) {
                    continue;
                }
                float meters = (depth.get(index) & 0xFFFF) / 1000.0f;
                if (meters <= 0.0f) {
                    continue;
                }
                float imageX = x * scaleX;
                float imageY = y * scaleY;
                FloatVector3 point = PointTracker.unprojectToScene(new IntPoint(imageX, imageY), meters, pose, inverse);
                // The colour is given 0..255 with an opaque alpha, as the point cloud expects.
                int color = Color.WHITE;
                if (bitmap != null && !bitmap.isRecycled()) {
                    int bitmapX = (int) (imageX * bitmap.getWidth() / imageSize[0]);
                    int bitmapY = (int) (imageY * bitmap.getHeight() / imageSize[1]);
                    if (bitmapX >= 0 && bitmapX < bitmap.getWidth() && bitmapY >= 0 && bitmapY < bitmap.getHeight()) {
                        color = bitmap.getPixel(bitmapX, bitmapY);
                    }
                }
                vertices.add(new Vertex(
                        new Vec4(point.x, point.y, point.z, 1.0f),
                        new Vec4((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, 1.0f)));
            }
        }
        return vertices;
    }
}
