package pointcloud;

import java.io.File;
import java.nio.FloatBuffer;

import app.geometry.FloatVector3;

/**
 * What the older detailed screen fills while it reads a project's ASCII point cloud: the file,
 * the vertex and colour buffers, and the extent of the points. bounds is the centre of that
 * extent, which the minimap's camera orbits; it is null until a point was added.
 */
public final class PointCloudReader {
    public final File file;
    public FloatBuffer vertices;
    public FloatBuffer colors;
    public FloatVector3 bounds;
    public float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
    public float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

    public PointCloudReader(File file) {
        this.file = file;
    }

    /** Grows the extent to hold the point and moves the centre accordingly. */
    public void extendBounds(Float x, Float y, Float z) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        maxZ = Math.max(maxZ, z);
        bounds = new FloatVector3((minX + maxX) / 2f, (minY + maxY) / 2f, (minZ + maxZ) / 2f);
    }
}
