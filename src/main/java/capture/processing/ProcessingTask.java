package capture.processing;

import android.content.Context;

import app.renderer.PointCloudNode;

/**
 * Plain holder pairing a label and an enabled flag with a point cloud node; all fields are public
 * and mutable.
 */
public class ProcessingTask {
    public Context context;
    public String label;
    public boolean enabled;
    public PointCloudNode handler;

    public ProcessingTask(Context context, String label, boolean enabled, PointCloudNode handler) {
        this.context = context;
        this.label = label;
        this.enabled = enabled;
        this.handler = handler;
    }
}
