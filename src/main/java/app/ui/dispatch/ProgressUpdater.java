package app.ui.dispatch;

import android.os.Handler;

import java.util.ArrayList;

import app.callbacks2.DelayedReportRunnable;
import app.viewport.CatchListBuilder;
import report.ReportAccuracyData;

/**
 * Publishes per-image accuracies and the optimal-accuracy percentage, then posts
 * DelayedReportRunnable 50 ms later.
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
        if (images != null) {
            viewModel.imagesEvent.k(images);
        }
        viewModel.state.showAccuraciesButton = true;
        int optimalAccuracyPercent = calculator.optimalPercent(images);
        viewModel.reportData.savingParameters.optimalAccuracyPercentage = optimalAccuracyPercent;
        // The same percentage goes into savingParameters and into the display text; for example,
        // 87 becomes "87 %".
        viewModel.state.setOptimalAccuracyAsString(optimalAccuracyPercent + " %");
        viewModel.stateChanges.k(viewModel.state);
        Handler handler = new Handler();
        Runnable reportRunnable = new DelayedReportRunnable(viewModel);
        handler.postDelayed(reportRunnable, 50);
    }

    public ProgressUpdater(ReportViewModel viewModel, ArrayList images, CatchListBuilder calculator) {
        this.viewModel = viewModel;
        this.images = images;
        this.calculator = calculator;
    }
}
