/*
 * Holds a log file reference, a closed flag that starts false, and its own MatrixConverter
 * instance.
 */
package midedex.log;

import android.content.Context;

import java.io.File;

public class LogFile {
    public boolean closed = false;
    public File file;
    public MatrixConverter converter;

    public LogFile(Context context, File file) {
        this.file = file;
        converter = new MatrixConverter();
    }
}
