/*
 * Runnable that ExportSharer.completeExport starts on a new thread. It passes the file and the
 * result Intent to WindowUtils.copyUriToFile. It optionally deletes the source afterwards, then
 * signals the callback.
 */
package app.share;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

import logging.Logger2;
import util.WindowUtils;

public final class FileCopyTask implements Runnable {
    public final File file;
    public final Intent intent;
    public final Context context;
    public final boolean deleteSource;
    public final ShareIntents.ShareCallback callback;

    public FileCopyTask(File file, Intent intent, Context context, boolean deleteSource, ShareIntents.ShareCallback callback) {
        this.file = file;
        this.intent = intent;
        this.context = context;
        this.deleteSource = deleteSource;
        this.callback = callback;
    }


    @Override
    public void run() {
        File zipFile = file;
        Intent finalData = intent;
        Context localContext = context;
        boolean deleteSource = this.deleteSource;
        ShareIntents.ShareCallback callback = this.callback;
        // A failed copy is logged and keeps the file; onFinish still follows.
        boolean copied = false;
        try {
            WindowUtils.copyUriToFile(zipFile, finalData, localContext);
            copied = true;
        } catch (IOException e) {
            Logger2.instance.logError(e);
        }
        // With deleteSource the file is removed only when the copy succeeded.
        if (deleteSource && copied) {
            zipFile.delete();
        }
        // Called on the worker thread that runs this task, not on the thread that created it.
        callback.onFinish();
    }
}
