/*
 * Holds the report screen's state and turns UI actions into LiveData events for ReportDialog.
 * state is one mutable ReportCurrentState: each toggle flips one of its flags, saves it to
 * preferences where needed and posts the same object to stateChanges. Cancel, rename and the info
 * dialog only post a signal or the report. SAVE reaches into the host MainActivity to close the
 * capture session, show a progress dialog, lock the orientation and hide the capture controls,
 * then posts the save task. setValue calls must run on the main thread.
 */
package app.ui.dispatch;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;

import app.ar.ArFrameController;
import app.dialog3.ProgressDialog;
import app.common.EventTracker;
import logging.Logger2;
import app.minimap.MinimapTouchHandler;
import app.misc.TaskRunnable;
import app.prefs.AppPreferences;
import app.saving.SavingProjectInputParameters;
import app.storage2.ProjectLogger;
import app.viewport.ViewportCalculator;
import report.ReportAccuracyData;
import report.ReportCameraPositionData;
import report.ReportCamerasData;
import report.ReportCurrentState;
import report.ReportData;

import java.util.ArrayList;

public class ReportViewModel extends androidx.lifecycle.AndroidViewModel {
    /**
     * These arrays are set together. computeAccuracies checks only viewportSize and then reads
     * viewportOffset as well.
     */
    public float[] viewportSize;
    public float[] viewportOffset;
    public final MutableLiveData<Boolean> cancelEvent = new MutableLiveData<>();
    public final MutableLiveData<ReportCameraPositionData> cameraPositionEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> infoDialogEvent = new MutableLiveData<>();
    /**
     * The dialog posts displayState once at creation; the toggles and RESET here post to
     * stateChanges instead.
     */
    public final MutableLiveData<ReportCurrentState> stateChanges = new MutableLiveData<>();
    public final MutableLiveData<ReportData> renameEvent = new MutableLiveData<>();
    public final MutableLiveData<ReportCurrentState> displayState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> savingStartedEvent = new MutableLiveData<>();
    public final MutableLiveData<ReportData> reportEvent = new MutableLiveData<>();
    public final MutableLiveData<ReportCamerasData> camerasEvent = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<ReportAccuracyData>> imagesEvent = new MutableLiveData<>();
    /**
     * Assigned by ReportDialog.onCreate; toggle actions read it without a null check, so it must
     * be set before any of them.
     */
    public ReportCurrentState state;
    /**
     * RESET, SAVE and RENAME read it; SAVE needs its savingReportCallBack to be a
     * MinimapTouchHandler whose activity is a MainActivity.
     */
    public ReportData reportData;

    public ReportViewModel(Application application) {
        super(application);
    }

    /**
     * Does nothing until viewportSize is set. Otherwise it computes camera-position data for the
     * project from the stored viewport and posts it to cameraPositionEvent.
     */
    public void computeAccuracies() {
        ViewportCalculator calculator = new ViewportCalculator();
        if (viewportSize != null) {
            ReportCameraPositionData taskPoints = calculator.computeViewport(getApplication().getApplicationContext(), reportData.savingParameters.projectName, viewportSize, viewportOffset);
        cameraPositionEvent.setValue(taskPoints);
        }
    }

    public void handleAction(UploadAction action) {
        // Every action is logged by enum name before dispatch, for example "UploadDialogAction:
        // SAVE".
        Logger2.logger.log("UploadDialogAction: %s", new Object[]{action.name()});
        switch (action) {
            case CANCEL:
                cancelEvent.setValue(true);
                break;
            case SHOW_OPTION_BUTTONS:
                // Toggles change a field on the shared state object and post that same reference,
                // so observers must read the current flags and cannot compare old and new values.
                state.showOptionButtons = !state.showOptionButtons;
                stateChanges.setValue(state);
                break;
            case RESET:
                // Recomputes the camera-position data for the stored viewport, then hides the
                // reset button.
                computeAccuracies();
                state.showResetButton = false;
                stateChanges.setValue(state);
                break;
            case OPEN_INFO_DIALOG:
                infoDialogEvent.setValue(true);
                break;
            case SAVE: {
                ReportData data = reportData;
                UploadHost host = data.savingReportCallBack;
                SavingProjectInputParameters parameters = data.savingParameters;
                // Throws ClassCastException if the callback is not a MinimapTouchHandler or its
                // activity is not a MainActivity.
                MainActivity activity = (MainActivity) ((MinimapTouchHandler) host).activity;
                AppPreferences preferences = AppPreferences.INSTANCE;
                // The crash-detection marker is cleared and then set to CAPTURE_SAVING. This
                // happens before the null check below, so the marker is written even when no save
                // follows.
                preferences.setStringPref(AppPreferences.crashDetection, "", activity);
                preferences.setStringPref(AppPreferences.crashDetection, EventTracker.TrackedEvent.CAPTURE_SAVING.name(), activity);
                // Without saving parameters nothing else changes: the session, dialogs and
                // controls stay as they were.
                if (parameters == null) {
                    break;
                }
                // The activity's project logger is unregistered from Logger2 and dropped, so later
                // log lines no longer reach it.
                ProjectLogger projectLogger = activity.debugTree;
                if (projectLogger != null) {
                    Logger2.unregister(projectLogger);
                    activity.debugTree = null;
                }
                // The capture session is closed: its recording stops.
                activity.arController.changeSessionState(ArFrameController.SessionState.close);
                // The saving progress dialog (fed by the view model's savingProgress) is shown.
                activity.runOnUiThread(() -> {
                    activity.activeDialog = new ProgressDialog(activity, activity.viewModel);
                    activity.activeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getColor(R.color.transparent)));
                    // With both settings off, neither the back key nor a touch outside can dismiss
                    // the progress dialog during the save.
                    activity.activeDialog.setCancelable(false);
                    activity.activeDialog.setCanceledOnTouchOutside(false);
                    activity.activeDialog.show();
                });
                // lock the screen in its current orientation while saving
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // The start button is reset and later disabled, and the capture controls are
                // hidden, so only the progress dialog stays in front.
                activity.startButton.reset();
                activity.cancelLayout.setVisibility(View.INVISIBLE);
                activity.hideSettings();
                activity.trackingStateLayout.setVisibility(View.INVISIBLE);
                activity.infoButtonLayout.setVisibility(View.INVISIBLE);
                activity.tagDetectionFragment.getBinding().content.setVisibility(View.INVISIBLE);
                activity.toolsLayout.setVisibility(View.INVISIBLE);
                activity.updateProgress(0.0f, -1, -1);
                activity.updateScanProgress(0.0f, 0.0f);
                // Cancelling the hide timer keeps it from firing later and changing the controls
                // hidden above.
                CountDownTimer timer = activity.hideTimer;
                if (timer != null) {
                    timer.cancel();
                }
                activity.startButton.setEnabled(false);
                // TaskRunnable kind 3 receives the activity and the parameters and runs 500 ms
                // later, after the UI changes above have been queued.
                new Handler().postDelayed(new TaskRunnable(activity, parameters, 3), 500);
                break;
            }
            case SHOW_ACCURACIES:
                state.showAccuracies = !state.showAccuracies;
                // Accuracies are saved through AppPreferences. Cameras and depth points write
                // their keys straight to the default SharedPreferences with apply, which saves to
                // disk in the background.
                AppPreferences.INSTANCE.setBooleanPref(AppPreferences.showAccuraciesInMinimapState, state.showAccuracies, getApplication().getApplicationContext());
                stateChanges.setValue(state);
                break;
            case SHOW_CAMERAS: {
                state.showCameras = !state.showCameras;
                Context applicationContext = getApplication().getApplicationContext();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
                editor.putBoolean(AppPreferences.showCamerasInMinimapState.key, state.showCameras);
                editor.apply();
                stateChanges.setValue(state);
                break;
            }
            case SHOW_DEPTH_POINTS: {
                state.showDepthPoint = !state.showDepthPoint;
                Context applicationContext = getApplication().getApplicationContext();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
                editor.putBoolean(AppPreferences.showDepthPointsInMinimapState.key, state.showDepthPoint);
                editor.apply();
                stateChanges.setValue(state);
                break;
            }
            case SHOW_ALL:
                // Clearing all three flags first makes each toggle below turn its flag on. Each
                // toggle saves its flag and posts stateChanges, so observers see three updates:
                // accuracies, then cameras, then depth points.
                state.showAccuracies = false;
                state.showCameras = false;
                state.showDepthPoint = false;
                handleAction(ReportViewModel.UploadAction.SHOW_ACCURACIES);
                handleAction(ReportViewModel.UploadAction.SHOW_CAMERAS);
                handleAction(ReportViewModel.UploadAction.SHOW_DEPTH_POINTS);
                break;
            case RENAME:
                // Posts the report itself, which ReportDialog's renameEvent observer receives.
                renameEvent.setValue(reportData);
                break;
        }
    }

    /**
     * handleAction has a case for every constant and no default branch, so a constant added here
     * does nothing until it gets its own case.
     */
    public enum UploadAction {
        SAVE,
        CANCEL,
        RENAME,
        OPEN_INFO_DIALOG,
        SHOW_DEPTH_POINTS,
        SHOW_CAMERAS,
        SHOW_ACCURACIES,
        SHOW_OPTION_BUTTONS,
        RESET,
        SHOW_ALL
    }

    /**
     * Declares no methods; SAVE casts the host to MinimapTouchHandler, so a host used for saving
     * must be that type.
     */
    public interface UploadHost {
    }
}
