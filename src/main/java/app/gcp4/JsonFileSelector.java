/*
 * Selects files whose name includes ".json" at any position, for example "x.jsonl"; share INSTANCE
 * rather than constructing new filters.
 */
package app.gcp4;

import java.io.File;
import java.io.FileFilter;

public final class JsonFileSelector implements FileFilter {
    public static final JsonFileSelector INSTANCE = new JsonFileSelector();

    public JsonFileSelector() {
    }

    public final boolean accept(File file) {
        return file.getName().contains(".json");
    }
}
