/*
 * Shared FileFilter, reached through INSTANCE, that accepts any entry whose name ends in ".json",
 * case-sensitively. CsvExporter uses it to list record files.
 */
package app.share;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class JsonFileFilter implements FileFilter {
    public static final JsonFileFilter INSTANCE = new JsonFileFilter();

    @Override
    public boolean accept(File it) {
        String name = it.getName();
        Intrinsics.checkNotNullExpressionValue(name, "it.name");
        return StringsKt.endsWith(name, ".json", false);
    }
}
