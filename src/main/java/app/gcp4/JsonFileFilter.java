/*
 * File filter that passes any name containing ".json" anywhere, such as "points.json.old";
 * INSTANCE is shared.
 */
package app.gcp4;

import java.io.File;
import java.io.FileFilter;

public final class JsonFileFilter implements FileFilter {
    public static final JsonFileFilter INSTANCE = new JsonFileFilter();

    public JsonFileFilter() {
    }

    public final boolean accept(File file) {
        return file.getName().contains(".json");
    }
}
