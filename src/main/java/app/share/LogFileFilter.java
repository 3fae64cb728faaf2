/*
 * Shared FileFilter, reached through INSTANCE, that accepts entries whose name contains any of
 * three fixed substrings anywhere, case-sensitively.
 */
package app.share;

import java.io.File;
import java.io.FileFilter;

public final class LogFileFilter implements FileFilter {
    public static final LogFileFilter INSTANCE = new LogFileFilter();

    @Override
    public boolean accept(File it) {
        return it.getName().contains("gps_positions") || it.getName().contains("catchLog")
                || it.getName().contains("vigram");
    }
}
