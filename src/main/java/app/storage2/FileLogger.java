/*
 * Log sink that appends one timestamped line per entry to a file in a log directory, and can also
 * hand each entry to the parent sink. On construction it resumes the newest existing .log file.
 * Once this instance has written over 2 MiB, it deletes the oldest files and starts a new one. Any
 * failure while writing is swallowed, so logging never throws.
 */
package app.storage2;

import android.content.Context;

import logging.Logger2;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

public class FileLogger extends Logger2.LogSink {

    public static final int FILTER_FLAG;

    public final boolean mirrorToSystemLog;

    public int maxFileCount = 4;
    public final DateTimeFormatter fileNameFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd--HH-mm-ss-SSS");
    /**
     * Counts only this instance's writes, starting from 0 even when an existing file is resumed.
     */
    public long bytesWritten = 0;
    public File directory;
    public File currentFile;

    static {
        FILTER_FLAG = 0;
    }

    public FileLogger(Context cntx, boolean mirrorToSystemLog) {
        this.mirrorToSystemLog = mirrorToSystemLog;
        directory = ProjectFiles.getLogDir(cntx);
        File[] currentFileList = directory.listFiles(LogFileFilter.INSTANCE);

        // Set currentFile to the last listed log file
        if (currentFileList != null && currentFileList.length > 0) {
            // File names carry a zero-padded timestamp from year down to millisecond, so sorted
            // order is chronological and the last entry is the newest.
            Arrays.sort(currentFileList);
            currentFile = currentFileList[currentFileList.length - 1];
        } else {
            // Create a new file
            currentFile = new File(directory, newFileName());
        }
    }

    @Override
    public void log(int priority, String tag, String msg, Throwable throwable) {
        if (this.mirrorToSystemLog) {
            super.log(priority, tag, msg, throwable);
        }
        try {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS", Locale.getDefault());
            final String date = format.format(new Date());
            //When the written byte count exceeds the limit, it is reset and a new file is created
            if (bytesWritten > 2097152L) {
                //Frees some space deleting previous comitted files
                File[] allFiles = directory.listFiles();
                // listFiles() here has no filter, so files that are not .log also count toward the
                // ones removed by position.
                if(allFiles != null) {
                    Arrays.sort(allFiles);
                    // This keeps maxFileCount - 1 old files: with 6 files and the default 4,
                    // indices 0 to 2 are deleted and 3 remain, plus the new file.
                    for (int i = 0; i <= allFiles.length - maxFileCount; i++) {
                        allFiles[i].delete();
                    }
                }
                bytesWritten = 0;
                currentFile = new File(directory, newFileName());
            }
            FileWriter writer = new FileWriter(currentFile, true);
            try {
                writer.append(date).append(" ").append(tag).append(msg).append("\n");
                writer.flush();
            } finally {
                writer.close();
            }
            // Only the date, tag and message bytes are counted; the separators and newline are
            // not.
            bytesWritten += date.getBytes().length + tag.getBytes().length + msg.getBytes().length;
        } catch (Exception exception) {
            /* Do nothing */
        }
    }

    @Override
    public String formatElement(StackTraceElement element) {
        return element.getFileName() + ":" + element.getLineNumber() + " " + element.getMethodName() + "() ";
    }

    public String newFileName() {
        return "com.example.scanapp " + LocalDateTime.now().format(fileNameFormat) + ".log";
    }
}
