package model3d;

import java.io.File;

import app.geometry.FloatVector3;

/**
 * A point cloud read from a PLY file: the file it comes from and the bounding box of the points
 * added so far, in render axes.
 */
public final class PlyPointCloud {
    public final File file;
    private float minX = Float.POSITIVE_INFINITY;
    private float minY = Float.POSITIVE_INFINITY;
    private float minZ = Float.POSITIVE_INFINITY;
    private float maxX = Float.NEGATIVE_INFINITY;
    private float maxY = Float.NEGATIVE_INFINITY;
    private float maxZ = Float.NEGATIVE_INFINITY;

    public PlyPointCloud(File file) {
        this.file = file;
    }

    /** Grows the bounding box by one point. */
    public void addPoint(float x, float y, float z) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        maxZ = Math.max(maxZ, z);
    }

    /** Centre of the bounding box; the origin while no point was added. */
    public FloatVector3 getCenter() {
        if (minX > maxX) {
            return new FloatVector3(0f, 0f, 0f);
        }
        return new FloatVector3((minX + maxX) / 2f, (minY + maxY) / 2f, (minZ + maxZ) / 2f);
    }
}
