package cloud;

import app.geometry.FloatVector3;

/**
 * Point count and bounding box of a saved point cloud; the glTF accessors need both. min and max
 * stay null when the cloud had no point.
 */
public final class CloudSummary {
    public final int count;
    public final FloatVector3 min;
    public final FloatVector3 max;

    public CloudSummary(int count, FloatVector3 min, FloatVector3 max) {
        this.count = count;
        this.min = min;
        this.max = max;
    }
}
