/*
 * Runs one of two report-dialog actions, chosen by kind. Kind 0 stores the minimap's current size
 * and an orientation-based offset on the view model, recomputes accuracies, then queues a
 * manipulation reset on the minimap. Any other value sends two upload actions to the view model in
 * a fixed order.
 */
package app.ui.dispatch;

import android.content.res.Configuration;

public final class ViewResetRunnable implements Runnable {
    public final int kind;
    public final ReportDialog owner;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ReportDialog reportDialog = owner;
                ReportViewModel reportViewModel = reportDialog.viewModel;
                float[] size = reportDialog.miniMap.getSize();
                int orientation = reportDialog.activity.getResources().getConfiguration().orientation;
                // Landscape gives no offset, while portrait gives {0, 120}, shifting the viewport
                // down by 120 before accuracies are computed.
                float[] offset = orientation == Configuration.ORIENTATION_LANDSCAPE ? new float[]{0.0f, 0.0f} : new float[]{0.0f, 120.0f};
                // Size and offset are stored before computeAccuracies is called on the same view
                // model.
                reportViewModel.viewportSize = size;
                reportViewModel.viewportOffset = offset;
                reportViewModel.computeAccuracies();
                // The minimap view is then reset on its render thread.
                reportDialog.miniMap.queueEvent(reportDialog.miniMap::resetManipulation);
                return;
            default:
                ReportDialog reportDialog2 = owner;
                // RESET is always handled before SHOW_ALL.
                reportDialog2.viewModel.handleAction(ReportViewModel.UploadAction.RESET);
                reportDialog2.viewModel.handleAction(ReportViewModel.UploadAction.SHOW_ALL);
                return;
        }
    }

    /**
     * Arguments are the owner first, then the kind.
     */
    public ViewResetRunnable(ReportDialog reportDialog, int i) {
        this.kind = i;
        this.owner = reportDialog;
    }
}
