/*
 * Defers one of two UI steps. Kind 2 snapshots a report dialog's mini map into a bitmap on a
 * dedicated thread and hands the result, with an upload action, to a ReportSaver. The other branch
 * applies an UploadDialogState to an UploadDialog through bindState.
 */
package messaging;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;

import app.ui.actions.UploadDialog;
import app.ui.dispatch.ReportDialog;
import app.ui.dispatch.ReportSaver;
import app.ui.dispatch.ReportViewModel;
import app.uploaddialog.UploadDialogState;

/**
 * Runs one of two actions, chosen by kind. Any kind other than 2 falls to the default branch.
 */
public final class JobRunnable implements Runnable {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    public JobRunnable(Object obj, Object obj2, int i) {
        this.kind = i;
        this.receiver = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                ReportDialog reportDialog = (ReportDialog) this.receiver;
                ReportViewModel.UploadAction uploadAction = (ReportViewModel.UploadAction) this.argument;
                // The bitmap takes the mini map's current size, and Bitmap.createBitmap throws if
                // either dimension is zero, so the map must already be laid out.
                Bitmap createBitmap = Bitmap.createBitmap(reportDialog.miniMap.getWidth(), reportDialog.miniMap.getHeight(), Bitmap.Config.ARGB_8888);
                HandlerThread handlerThread = new HandlerThread("PixelCopy");
                handlerThread.start();
                // The copy result arrives on the new thread's looper, not the main thread. This
                // method never quits that thread; it is passed to ReportSaver together with the
                // bitmap.
                PixelCopy.request(reportDialog.miniMap, createBitmap, new ReportSaver(reportDialog, createBitmap, handlerThread, uploadAction), new Handler(handlerThread.getLooper()));
                return;
            default:
                UploadDialog uploadDialog = (UploadDialog) this.receiver;
                UploadDialogState uploadDialogState = (UploadDialogState) this.argument;
                int i = UploadDialog.ZERO;
                uploadDialog.bindState(uploadDialogState);
                return;
        }
    }
}
