/*
 * Runs queued on a Handler and pushes accuracy results into a ReportViewModel. It sends the image
 * list to imagesEvent, switches on the accuracies button and stores the optimal percentage twice,
 * as a number in the report's saving parameters and as display text. It then notifies stateChanges
 * observers and queues the next task. Each setValue call must run on the main thread.
 */
package app.ui.dispatch;

import android.os.Handler;

import java.util.ArrayList;

import app.task.BackgroundTask;
import app.viewport.CatchListBuilder;
import report.ReportAccuracyData;

/**
 * Publishes per-image accuracies and the optimal-accuracy percentage, then posts
 * BackgroundTask kind 5 50 ms later.
 */
public final class ProgressUpdater implements Runnable {
    public final ReportViewModel viewModel;
    public final ArrayList images;
    public final CatchListBuilder calculator;

    @Override
    public final void run() {
        ReportViewModel viewModel = this.viewModel;
        ArrayList<ReportAccuracyData> images = this.images;
        CatchListBuilder calculator = this.calculator;
        // A null list leaves imagesEvent holding its previous value, and the rest of run still
        // executes.
        if (images != null) {
            viewModel.imagesEvent.setValue(images);
        }
        viewModel.state.showAccuraciesButton = true;
        int optimalAccuracyPercent = calculator.optimalPercent(images);
        viewModel.reportData.savingParameters.optimalAccuracyPercentage = optimalAccuracyPercent;
        // Example: a percent of 87 becomes the text "87 %", with a space before the sign.
        viewModel.state.optimalAccuracyAsString = optimalAccuracyPercent + " %";
        // The same state object is posted again, so observers read every field changed above in
        // one notification.
        viewModel.stateChanges.setValue(viewModel.state);
        // new Handler() binds to the calling thread's Looper, so run must execute on a thread that
        // has one.
        Handler handler = new Handler();
        // BackgroundTask kind 5 recomputes the accuracies (as after the report and cameras events).
        Runnable reportRunnable = new BackgroundTask(viewModel, 5);
        handler.postDelayed(reportRunnable, 50);
    }

    public ProgressUpdater(ReportViewModel viewModel, ArrayList images, CatchListBuilder calculator) {
        this.viewModel = viewModel;
        this.images = images;
        this.calculator = calculator;
    }
}
