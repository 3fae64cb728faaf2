package pointcloud;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.channels.FileChannel;

import app.depth.DepthPointsParameters;
import app.geometry.FloatVector3;
import app.storage2.ProjectFiles;
import logging.Logger2;
import model3d.PlyPointCloud;

/**
 * Reads a project's pointcloud.bin (6 floats per point, x, -z, y, r, g, b in native order, as the
 * export writes it) back into the render buffers of the minimap: 4 floats per point, positions in
 * render axes (x, y, z) and colours 0..1.
 */
public final class PointCloudBinReader {
    public final Context context;
    public final String projectId;

    public PointCloudBinReader(Context context, String projectId) {
        this.context = context;
        this.projectId = projectId;
    }

    /** Returns null when the file cannot be read. */
    public DepthPointsParameters read() {
        File binFile = ProjectFiles.getPointCloudBin(context, projectId);
        FloatBuffer floats;
        try (FileInputStream in = new FileInputStream(binFile); FileChannel channel = in.getChannel()) {
            ByteBuffer bytes = ByteBuffer.allocateDirect((int) channel.size()).order(ByteOrder.nativeOrder());
            while (bytes.hasRemaining() && channel.read(bytes) >= 0) {
            }
            bytes.flip();
            floats = bytes.asFloatBuffer();
        } catch (IOException e) {
            Logger2.INSTANCE.error(e);
            return null;
        }
        int pointCount = floats.remaining() / 6;
        FloatBuffer positions = ByteBuffer.allocateDirect(pointCount * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer colors = ByteBuffer.allocateDirect(pointCount * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        PlyPointCloud bounds = new PlyPointCloud(binFile);
        for (int i = 0; i < pointCount; i++) {
            int in = i * 6;
            int out = i * 4;
            float x = floats.get(in);
            // The file stores (x, -z, y); render axes are restored as (x, y, z).
            float y = floats.get(in + 2);
            float z = -floats.get(in + 1);
            positions.put(out, x);
            positions.put(out + 1, y);
            positions.put(out + 2, z);
            positions.put(out + 3, 0f);
            colors.put(out, floats.get(in + 3));
            colors.put(out + 1, floats.get(in + 4));
            colors.put(out + 2, floats.get(in + 5));
            colors.put(out + 3, 0f);
            bounds.addPoint(x, y, z);
        }
        FloatVector3 center = bounds.getCenter();
        return new DepthPointsParameters(positions, colors, pointCount, center);
    }
}
