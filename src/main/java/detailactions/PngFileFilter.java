package detailactions;

import java.io.File;
import java.io.FileFilter;

/** PNG files, which the cloud sync downloads. */
public final class PngFileFilter implements FileFilter {
    public static final PngFileFilter INSTANCE = new PngFileFilter();

    @Override
    public boolean accept(File file) {
        return file.getName().endsWith(".png");
    }
}
