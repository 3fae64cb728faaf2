/*
 * Reacts to one LiveData emission by casting the target and the emitted value according to kind,
 * then updating that screen. Kind 0 closes out a finished project save on MainActivity. Kinds 1 to
 * 3 move work for a report, new-site or upload dialog onto the UI thread of that dialog's
 * activity. Any other kind shows the chosen coordinate system on the connection fragment. The
 * value type must match the kind: SavingProjectOutputParameters, Boolean, NewSiteState,
 * UploadDialogState or a Pair.
 */
package app.callbacks;

import android.util.Pair;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;
import com.gardelio.location.LocationRecorder;

import analytics.AnalyticsStatusMapper;
import analytics.ResultStatus;
import app.ar.ArFrameController;
import app.calibration.VidocConnectionFragment;
import messaging.JobRunnable;
import app.newsite.NewSiteDialog;
import app.newsite.NewSiteViewModel;
import app.ui.dispatch.ReportDialog;
import app.ui.dispatch.ReportDialogRunnable;
import app.saving.SavingProjectOutputParameters;
import app.misc.TaskRunnable;
import app.uploaddialog.UploadDialogState;
import app.ui.actions.UploadDialog;
import me.RendererActiveData;

/**
 * Observer that reacts to emitted LiveData values for one of several targets, selected by {@code kind}.
 */
public final class LiveDataObserver implements androidx.lifecycle.Observer {

    /**
     * Final per observer. Kinds 0 to 3 select their own branches, and any other value selects the
     * coordinate-system branch.
     */
    public final int kind;
    public final Object target;

    public LiveDataObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                SavingProjectOutputParameters savingProjectOutputParameters = (SavingProjectOutputParameters) value;
                activity.sendBackEvent();
                activity.closeAndOpenProjects();
                // The save event is sent only while the AR controller still reports a session
                // name, and the name is read here, before resetSession runs below. Each duration
                // is divided by 1000.0, so 2500 becomes 2.5.
                if (activity.arController.getSessionName() != null) {
                    // Nothing follows the capture-finished event, so its done callback does nothing.
                    activity.captureState.sendSaveProjectEvent(activity.arController.getSessionName(), activity.hasLocationPermission, activity.previousExtended, ResultStatus.SUCCESS, AnalyticsStatusMapper.ProcessingStatus.CAPTURE_FINISHED, savingProjectOutputParameters.savingProjectDuration / 1000.0, savingProjectOutputParameters.savingPlyDuration / 1000.0, savingProjectOutputParameters.tagImagesDuration / 1000.0, () -> { }, activity);
                }

                // After the event, the counters, the session, the best location pose and accuracy,
                // the last camera pose, the capture state and the frame timer are all cleared on
                // the controller's capture data.
                activity.arController.resetCounters();
                activity.arController.resetSession();
                ArFrameController arController = activity.arController;
                RendererActiveData rendererActiveData = arController.captureState;
                LocationRecorder locationRecorder = rendererActiveData.locationTracker;
                locationRecorder.bestLocationPose = null;
                // bestAccuracy is reset to -1.0, not 0.
                locationRecorder.bestAccuracy = -1.0;
                rendererActiveData.lastCameraPose = null;
                arController.resetCaptureState();
                activity.arController.captureState.frameTimeUtil = null;
                return;
            }
            case 1: {
                ReportDialog fragment = (ReportDialog) target;
                Boolean booleanValue = (Boolean) value;
                // Posts ReportDialogRunnable kind 0 to the dialog activity's UI thread. The
                // runnable is given the fragment only.
                fragment.activity.runOnUiThread(new ReportDialogRunnable(fragment, 0));
                return;
            }
            case 2: {
                NewSiteDialog fragment = (NewSiteDialog) target;
                NewSiteViewModel.NewSiteState newSiteState = (NewSiteViewModel.NewSiteState) value;
                // The emitted state goes with the fragment to TaskRunnable kind 7, which runs on
                // the activity's UI thread.
                fragment.activity.runOnUiThread(new TaskRunnable(fragment, newSiteState, 7));
                return;
            }
            case 3: {
                UploadDialog fragment = (UploadDialog) target;
                UploadDialogState uploadDialogState = (UploadDialogState) value;
                // The upload state goes with the fragment to JobRunnable kind 3 on the activity's
                // UI thread.
                fragment.activity.runOnUiThread(new JobRunnable(fragment, uploadDialogState, 3));
                return;
            }
            default: {
                VidocConnectionFragment viewModel = (VidocConnectionFragment) target;
                Pair codeAndName = (Pair) value;
                // The Pair is read as code first and name second. The name becomes the title, the
                // code is formatted into the crs_epsg string for the subtitle, and the check icon
                // is tinted with the blur_green_end color.
                viewModel.crsTitle.setText((CharSequence) codeAndName.second);
                viewModel.crsSubtitle.setText(viewModel.context.getString(R.string.crs_epsg, codeAndName.first));
                viewModel.crsCheck.setColorFilter(androidx.core.content.ContextCompat.getColor(viewModel.context, R.color.blur_green_end));
                return;
            }
        }
    }

}
