package app.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.MainActivity;
import analytics.ResultStatus;
import app.dialog.JalneRaDialog;
import app.gcp4.GcpFiles;
import app.dialogs.GcpCollectionSheet;
import app.jalnera.JalneRaFactory;
import app.jalnera.JalneRaRequest;
import app.task.BackgroundTask;
import app.ui.dispatch.ReportViewModel;

public final class ActivityDelayedTask implements Runnable {

    public final int action;
    public final Object target;

    public ActivityDelayedTask(Object target, int action) {
        super();
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                GCPActivity gcpActivity = (GCPActivity) target;
                // Only points that pass filterLinkedPoints are sent. They are taken from the
                // unfiltered list, so the on-screen filter has no effect here.
                JalneRaRequest localizationRequest = JalneRaFactory.create(gcpActivity, gcpActivity.collectionName,
                        GcpFiles.filterLinkedPoints(gcpActivity.unfilteredGcpPoints)
                );
                // A result opens the calculation screen (CaptureTask kind 0); a failure is handled
                // as the offline case of startCalculation, with the API error shown.
                localizationRequest.requestLocalization((success, response, errorCode, errorMessage) -> {
                    if (success) {
                        gcpActivity.runOnUiThread(new CaptureTask(gcpActivity, response, 0));
                    } else {
                        gcpActivity.runOnUiThread(() -> {
                            gcpActivity.progressDialog.dismiss();
                            gcpActivity.uiOverlay.hideOverlay();
                        });
                        gcpActivity.showErrorMessage(JalneRaDialog.FailureType.API_FAILURE, errorCode, errorMessage);
                        gcpActivity.reportLocalization(ResultStatus.FAILED, null);
                    }
                });
                break;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.showCamerasLayout.setVisibility(View.VISIBLE);
                mainActivity.showDepthPointsLayout.setVisibility(View.VISIBLE);
                // Made invisible with full alpha, so it appears fully opaque when shown again.
                mainActivity.resetMiniMapLayout.setVisibility(View.INVISIBLE);
                mainActivity.showCamerasLayout.setAlpha(1.0f);
                mainActivity.showDepthPointsLayout.setAlpha(1.0f);
                mainActivity.resetMiniMapLayout.setAlpha(1.0f);
                break;
            }
            // Kind 2 (a GCP result failure handler dismissing its progress dialog) is posted by
            // nothing in the tree, and the handler class does not exist.
            case 3: {
                // The loading dialog is posted to the UI thread of the handler's activity.
                Activity activity = (GCPActivity) ((GcpCollectionSheet) target).context;
                activity.runOnUiThread(new ActivityDialogTask(activity, 0));
                break;
            }
            default: {
                ReportViewModel viewModel = (ReportViewModel) target;
                viewModel.reportEvent.setValue(viewModel.reportData);
                // Follow-up runs 50 ms after the report is emitted: BackgroundTask kind 5 recomputes
                // the accuracies. The no-argument Handler needs a Looper on the current thread.
                new Handler().postDelayed(new BackgroundTask(viewModel, 5), 50L);
                break;
            }
        }
    }
}
