/*
 * Runnable that ExportSharer.completeShare starts on a new thread. It passes the file, the
 * activity-result Intent and the sharer's context to WindowUtils.copyUriToFile, then signals the
 * callback.
 */
package app.share;

import android.content.Intent;

import java.io.File;
import java.io.IOException;

import logging.Logger2;
import util.WindowUtils;

public final class CopyTask implements Runnable {
    public final File file;
    public final Intent intent;
    public final ShareIntents.ShareCallback callback;
    public final ExportSharer sharer;

    public CopyTask(ExportSharer exportSharer, File file, Intent intent, ShareIntents.ShareCallback callback) {
        this.sharer = exportSharer;
        this.file = file;
        this.intent = intent;
        this.callback = callback;

    }

    @Override
    public void run() {
        try {
            WindowUtils.copyUriToFile(this.file, this.intent, this.sharer.context);
        } catch (IOException e) {
            Logger2.instance.logError(e);
        }
        // Also reached after an IOException has been logged, so the onPrepare the caller sent is
        // still followed by onFinish.
        this.callback.onFinish();
    }
}
