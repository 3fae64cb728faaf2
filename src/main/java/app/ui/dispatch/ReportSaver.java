/*
 * Finishes a PixelCopy capture of the report screen. On success, the captured bitmap is placed
 * into a one-page PDF written as report.pdf in the session root directory. On any other result,
 * only the code is logged. In both cases the HandlerThread passed in is quit and a follow-up UI
 * task carrying the upload action is posted to the activity's UI thread, so the report flow
 * continues even when no PDF was produced.
 */
package app.ui.dispatch;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.view.PixelCopy;

import logging.Logger2;
import app.storage2.ReportPdfPage;
import app.ui.tasks.UiActionTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

public final class ReportSaver implements PixelCopy.OnPixelCopyFinishedListener {
    public final ReportDialog screen;
    public final Bitmap bitmap;
    public final HandlerThread thread;
    /**
     * The upload action handed on to the UI task once saving is done.
     */
    public final ReportViewModel.UploadAction mode;

    @Override
    public final void onPixelCopyFinished(int i) {
        ReportDialog reportDialog = this.screen;
        Bitmap bitmap = this.bitmap;
        HandlerThread handlerThread = this.thread;
        ReportViewModel.UploadAction uploadAction = this.mode;
        Objects.requireNonNull(reportDialog);
        // Any other result is only logged and no PDF is written.
        if (i == PixelCopy.SUCCESS) {
            File file = new File(reportDialog.viewModel.reportData.savingParameters.sessionRootDirectory, "report.pdf");
            // The accuracy text is passed only for RTK GPS types; otherwise null is given.
            ReportPdfPage reportPdfPage = new ReportPdfPage(reportDialog.viewModel.state.projectName, reportDialog.viewModel.reportData.savingParameters.imagesCount, reportDialog.viewModel.reportData.savingParameters.gpsType.isRTK() ? reportDialog.viewModel.state.optimalAccuracyAsString : null, bitmap, file, reportDialog.getContext(), reportDialog.getLayoutInflater());
            // PdfDocument requires the page to be finished before writeTo is called.
            reportPdfPage.document.finishPage(reportPdfPage.page);
            try (FileOutputStream out = new FileOutputStream(reportPdfPage.file)) {
                reportPdfPage.document.writeTo(out);
            } catch (Exception e) {
                Logger2.instance.log("Failed to write save report pdf", new Object[0]);
            } finally {
                // The document is closed whether or not writing succeeded, releasing its
                // resources.
                reportPdfPage.document.close();
            }
        } else {
            Logger2.instance.log("Failed to copyPixels: %s", Integer.valueOf(i));
        }
        // quitSafely lets messages already due finish before the thread stops; it runs on both the
        // success and the failure path.
        handlerThread.quitSafely();
        // The UI task is posted whether or not the PDF was written.
        reportDialog.activity.runOnUiThread(new UiActionTask(reportDialog, uploadAction, 1));
    }

    public ReportSaver(ReportDialog reportDialog, Bitmap bitmap, HandlerThread handlerThread, ReportViewModel.UploadAction uploadAction) {
        this.screen = reportDialog;
        this.bitmap = bitmap;
        this.thread = handlerThread;
        this.mode = uploadAction;
    }
}
