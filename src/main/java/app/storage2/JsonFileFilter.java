/*
 * Accepts any file whose name contains ".json" at any position, not only as a suffix.
 */
package app.storage2;

import java.io.File;
import java.io.FileFilter;

public final class JsonFileFilter implements FileFilter {

    public static final JsonFileFilter INSTANCE = new JsonFileFilter();

    @Override
    public final boolean accept(File pathname) {
        return pathname.getName().contains(".json");
    }

}
