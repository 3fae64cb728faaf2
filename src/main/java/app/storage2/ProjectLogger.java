/*
 * Per-project logger that writes into the project's .ProjectLogs folder, never mirrors entries,
 * and always starts a new file instead of resuming one.
 */
package app.storage2;

import android.content.Context;

import java.io.File;

public final class ProjectLogger extends FileLogger {

    public static final int DEFAULT_FLAG = 0;

    public ProjectLogger(Context cntx, File project) {
        super(cntx, false);
        maxFileCount = 99;
        directory = new File(project.getAbsolutePath(), ".ProjectLogs");
        directory.mkdirs();
        currentFile = new File(directory, newFileName());
    }
}
