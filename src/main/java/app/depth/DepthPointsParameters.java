/*
 * Plain value holder with final fields; equals, hashCode and toString all cover the same four
 * fields, so two instances match only when both buffers, the count and the center match.
 */
package app.depth;

import java.nio.FloatBuffer;
import java.util.Objects;

import app.geometry.FloatVector3;

/**
 * A depth point cloud ready for the minimap: positions and colors, three floats per point, the
 * point count, and the center the camera focuses on.
 */
public final class DepthPointsParameters {

    /**
     * FloatBuffer equality and hash compare only the elements between position and limit, so they
     * change when a buffer is read or moved.
     */
    public final FloatBuffer points;
    public final FloatBuffer colors;
    public final int size;
    public final FloatVector3 pointsCenter;

    public DepthPointsParameters(FloatBuffer points, FloatBuffer colors, int size, FloatVector3 pointsCenter) {
        this.points = points;
        this.colors = colors;
        this.size = size;
        this.pointsCenter = pointsCenter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DepthPointsParameters)) return false;
        DepthPointsParameters other = (DepthPointsParameters) o;
        // The int count is compared first, so unequal counts skip the buffer comparisons.
        return size == other.size && Objects.equals(points, other.points) && Objects.equals(colors, other.colors)
                && Objects.equals(pointsCenter, other.pointsCenter);
    }

    @Override
    public int hashCode() {
        // Because the buffers are hashed by their remaining contents, the hash changes if either
        // buffer's contents or position change.
        return Objects.hash(points, colors, size, pointsCenter);
    }

    @Override
    public String toString() {
        return "DepthPointsParameters(points=" + points + ", colors=" + colors + ", size=" + size
                + ", pointsCenter=" + pointsCenter + ")";
    }
}
