package app.callbacks;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.MainActivity;
import app.actions.TopUpResultListener;
import app.gcp4.GcpFiles;
import app.gcpdialogs.GcpResultHandler;
import app.gcpdialogs.ResultFailureHandler;
import app.jalnera.JalneRaFactory;
import app.jalnera.JalneRaRequest;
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
                localizationRequest.requestLocalization(new TopUpResultListener(gcpActivity, localizationRequest));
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
            case 2: {
                ((ResultFailureHandler) target).callback.getDialog().progressDialog.dismiss();
                break;
            }
            case 3: {
                // The loading dialog is posted to the UI thread of the handler's activity.
                Activity activity = (GCPActivity) ((GcpResultHandler) target).activity;
                activity.runOnUiThread(new ActivityDialogTask(activity, 0));
                break;
            }
            default: {
                ReportViewModel viewModel = (ReportViewModel) target;
                viewModel.reportEvent.k(viewModel.reportData);
                // Follow-up runs 50 ms after the report is emitted. The no-argument Handler needs
                // a Looper on the current thread.
                new Handler().postDelayed(new androidx.activity.f_2(viewModel, 9), 50L);
                break;
            }
        }
    }
}
