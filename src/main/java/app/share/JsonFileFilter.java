package app.share;

import java.io.File;
import java.io.FileFilter;

import qi.StringsKt;

import v1.Intrinsics;

/**
 * Checks only the name against ".json"; directories are not excluded by this filter.
 */
public final class JsonFileFilter implements FileFilter {
    public static final JsonFileFilter INSTANCE = new JsonFileFilter();

    @Override
    public boolean accept(File it) {
        String name = it.getName();
        Intrinsics.d(name, "it.name");
        return StringsKt.M(name, ".json", false, 2);
    }
}
