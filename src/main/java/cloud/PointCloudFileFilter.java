package cloud;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the captured point cloud of a project (*_pointcloud_captured.ply), as the demo download
 * names it.
 */
public final class PointCloudFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.contains("_pointcloud_captured.ply");
    }
}
