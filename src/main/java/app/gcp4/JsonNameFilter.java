/*
 * Filters by name, keeping those containing ".json" anywhere, like "c.json1"; callers can reuse
 * INSTANCE.
 */
package app.gcp4;

import java.io.File;
import java.io.FileFilter;

public final class JsonNameFilter implements FileFilter {
    public static final JsonNameFilter INSTANCE = new JsonNameFilter();

    public JsonNameFilter() {
    }

    public final boolean accept(File file) {
        return file.getName().contains(".json");
    }
}
