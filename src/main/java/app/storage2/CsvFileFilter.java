/*
 * Accepts any file name containing ".csv" at any position, not only as a suffix.
 */
package app.storage2;

import java.io.File;
import java.io.FilenameFilter;

public final class CsvFileFilter implements FilenameFilter {

    public static final CsvFileFilter INSTANCE = new CsvFileFilter();

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.contains(".csv");
    }
}
