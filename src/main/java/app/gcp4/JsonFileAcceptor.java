/*
 * Accepts files whose name contains ".json" anywhere, so "a.json.bak" passes too; INSTANCE is a
 * shared filter.
 */
package app.gcp4;

import java.io.File;
import java.io.FileFilter;

public final class JsonFileAcceptor implements FileFilter {
    public static final JsonFileAcceptor INSTANCE = new JsonFileAcceptor();

    public JsonFileAcceptor() {
    }

    public final boolean accept(File file) {
        return file.getName().contains(".json");
    }
}
