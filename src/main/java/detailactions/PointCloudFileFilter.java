package detailactions;

import java.io.File;
import java.io.FileFilter;

/** Point cloud files (".ply", ".bin"), which the cloud sync downloads. */
public final class PointCloudFileFilter implements FileFilter {
    public static final PointCloudFileFilter INSTANCE = new PointCloudFileFilter();

    @Override
    public boolean accept(File file) {
        return file.getName().endsWith(".ply") || file.getName().endsWith(".bin");
    }
}
