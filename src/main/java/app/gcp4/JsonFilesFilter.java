/*
 * Passes every file whose name contains the substring ".json", including "b.json.tmp"; INSTANCE is
 * reusable.
 */
package app.gcp4;

import java.io.File;
import java.io.FileFilter;

public final class JsonFilesFilter implements FileFilter {
    public static final JsonFilesFilter INSTANCE = new JsonFilesFilter();

    public JsonFilesFilter() {
    }

    public final boolean accept(File file) {
        return file.getName().contains(".json");
    }
}
