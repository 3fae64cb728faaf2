/*
 * A single shared FileFilter that accepts a file when its name contains ".json" anywhere, matched
 * case-sensitively. So "a.json.bak" passes and "A.JSON" does not, and a directory with such a name
 * passes too.
 */
package app.uploaddialog;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

import checks.Preconditions2;
public final class JsonFileFilter implements FileFilter {
    public static final JsonFileFilter jsonFilter = new JsonFileFilter();

    @Override
    public final boolean accept(File f) {
        Preconditions2.checkNotNullParameter(f, "f");
        String name = f.getName();
        Preconditions2.checkNotNullExpressionValue(name, "f.name");
        return StringsKt.contains(name, ".json", false);
    }
}
