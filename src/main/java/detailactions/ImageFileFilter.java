package detailactions;

import java.io.File;
import java.io.FilenameFilter;

/** The project's photos: names ending in ".jpg". */
public final class ImageFileFilter implements FilenameFilter {
    public static final ImageFileFilter INSTANCE = new ImageFileFilter();

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".jpg");
    }
}
