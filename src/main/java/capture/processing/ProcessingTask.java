package capture.processing;

import android.content.Context;

import app.renderer.PointCloudNode;

/**
 * Plain holder pairing a project name and its depth-support flag with a point cloud node; all
 * fields are public and mutable.
 */
public class ProcessingTask {
    public Context context;
    public String projectName;
    public boolean depthSupported;
    public PointCloudNode pointCloudNode;

    public ProcessingTask(Context context, String projectName, boolean depthSupported, PointCloudNode pointCloudNode) {
        this.context = context;
        this.projectName = projectName;
        this.depthSupported = depthSupported;
        this.pointCloudNode = pointCloudNode;
    }
}
