/*
 * Filters directory listings down to JPEG files by name, shared through the single INSTANCE.
 */
package app.callbacks;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FilenameFilter that accepts .jpg files.
 */
public final class JpgFileFilter implements FilenameFilter {
    public static final JpgFileFilter INSTANCE = new JpgFileFilter();

    @Override
    public final boolean accept(File file, String str) {
        // The suffix test is case-sensitive and ignores the directory, so "A.JPG" and "a.jpeg" are
        // rejected.
        return str.endsWith(".jpg");
    }
}
