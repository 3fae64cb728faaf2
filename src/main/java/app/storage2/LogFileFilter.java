/*
 * Accepts only file names that end with ".log".
 */
package app.storage2;

import java.io.File;
import java.io.FilenameFilter;

public final class LogFileFilter implements FilenameFilter {

    public static final LogFileFilter INSTANCE = new LogFileFilter();

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.endsWith(".log");
    }
}
