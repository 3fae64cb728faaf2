/*
 * Accepts any file name that contains the substring given at construction, at any position and
 * case-sensitively.
 */
package app.storage2;

import java.io.File;
import java.io.FilenameFilter;

public final class SubstringFileFilter implements FilenameFilter {

    public final String substring;

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.contains(substring);
    }

    public SubstringFileFilter(String substring) {
        this.substring = substring;
    }
}
