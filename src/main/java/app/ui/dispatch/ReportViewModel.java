package app.ui.dispatch;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.lifecycle.r_2;

import com.gardelio.activities.MainActivity;

import app.callbacks.ShowDialogRunnable;
import app.common.EventTracker;
import app.logging.Logger2;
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

/**
 * Holds the report's display state and one event stream per user action. state and reportData must
 * be set by the dialog before any action is handled.
 */
public class ReportViewModel extends androidx.lifecycle.a_2 {
    /**
     * These arrays are set together. computeAccuracies checks only pointsX and then reads pointsY
     * as well.
     */
    public float[] pointsX;
    public float[] pointsY;
    public final r_2<Boolean> cancelEvent = new r_2<>();
    public final r_2<ReportCameraPositionData> accuracyEvent = new r_2<>();
    public final r_2<Boolean> infoDialogEvent = new r_2<>();
    public final r_2<ReportCurrentState> stateChanges = new r_2<>();
    public final r_2<ReportData> renameEvent = new r_2<>();
    public final r_2<ReportCurrentState> displayState = new r_2<>();
    public final r_2<Boolean> flagEvent = new r_2<>();
    public final r_2<ReportData> reportEvent = new r_2<>();
    public final r_2<ReportCamerasData> errorEvent = new r_2<>();
    public final r_2<ArrayList<ReportAccuracyData>> imagesEvent = new r_2<>();
    public ReportCurrentState state;
    public ReportData reportData;

    public ReportViewModel(Application application) {
        super(application);
    }

    public void computeAccuracies() {
        ViewportCalculator calculator = new ViewportCalculator();
        if (pointsX != null) {
            ReportCameraPositionData taskPoints = calculator.computeViewport(m().getApplicationContext(), reportData.savingParameters.projectName, pointsX, pointsY);
        accuracyEvent.k(taskPoints);
        }
    }

    /**
     * Every action is logged by name. Toggle actions flip a flag in state, persist it, and publish
     * the whole state.
     */
    public void handleAction(UploadAction action) {
        Logger2.logger.log("UploadDialogAction: %s", new Object[]{action.name()});
        switch (action) {
            case CANCEL:
                cancelEvent.k(true);
                break;
            case SHOW_OPTION_BUTTONS:
                state.showOptionButtons = !state.showOptionButtons;
                stateChanges.k(state);
                break;
            case RESET:
                computeAccuracies();
                state.showResetButton = false;
                stateChanges.k(state);
                break;
            case OPEN_INFO_DIALOG:
                infoDialogEvent.k(true);
                break;
            case SAVE: {
                ReportData data = reportData;
                // The host is cast to MinimapTouchHandler, so any other UploadHost throws
                // ClassCastException here.
                UploadHost host = data.savingReportCallBack;
                SavingProjectInputParameters parameters = data.savingParameters;
                MainActivity activity = ((MinimapTouchHandler) host).activity;
                AppPreferences preferences = AppPreferences.INSTANCE;
                // Capture state is written as saving before the parameters check, so it is set
                // even when there is nothing to save.
                preferences.setStringPref(AppPreferences.captureState, "", activity);
                preferences.setStringPref(AppPreferences.captureState, EventTracker.CaptureState.CAPTURE_SAVING.name(), activity);
                if (parameters == null) {
                    break;
                }
                // The project logger is detached and cleared before the recorder stops, so no
                // further entries reach this project's log.
                ProjectLogger projectLogger = activity.projectLogger;
                if (projectLogger != null) {
                    Logger2.unregister(projectLogger);
                    activity.projectLogger = null;
                }
                activity.captureManager.recorder.stop();
                activity.runOnUiThread(new ShowDialogRunnable(activity));
                // lock the screen in its current orientation while saving
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // Capture UI is reset and hidden, and the capture button is disabled, so nothing
                // can start a new capture during saving.
                activity.resetCaptureState();
                activity.hideView(activity.captureControls);
                activity.hideView(activity.sideControls);
                activity.statusLayout.setVisibility(View.INVISIBLE);
                activity.infoLayout.setVisibility(View.INVISIBLE);
                activity.tagLayout.setVisibility(View.INVISIBLE);
                activity.hintLayout.setVisibility(View.INVISIBLE);
                activity.updateProgress(0.0f, -1, -1);
                activity.updateIndicator(0.0f, 0.0f);
                CountDownTimer timer = activity.captureTimer;
                if (timer != null) {
                    timer.cancel();
                }
                activity.captureButton.setEnabled(false);
                // Saving starts 500 ms later, after the hidden views and orientation lock have
                // taken effect.
                new Handler().postDelayed(new TaskRunnable(activity, parameters), 500);
                break;
            }
            case SHOW_ACCURACIES:
                state.showAccuracies = !state.showAccuracies;
                // Accuracies are persisted through AppPreferences, while cameras and depth points
                // below are written straight to the default shared preferences.
                AppPreferences.INSTANCE.setBooleanPref(AppPreferences.showAccuraciesInMinimapState, state.showAccuracies, m().getApplicationContext());
                stateChanges.k(state);
                break;
            case SHOW_CAMERAS: {
                state.showCameras = !state.showCameras;
                Context applicationContext = m().getApplicationContext();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
                editor.putBoolean("showCamerasInMinimapState", state.showCameras);
                // apply() writes asynchronously, so the new value may not be on disk yet when the
                // state is published.
                editor.apply();
                stateChanges.k(state);
                break;
            }
            case SHOW_DEPTH_POINTS: {
                state.showDepthPoint = !state.showDepthPoint;
                Context applicationContext = m().getApplicationContext();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
                editor.putBoolean("showDepthPointsInMinimapState", state.showDepthPoint);
                editor.apply();
                stateChanges.k(state);
                break;
            }
            // All three flags are cleared first, so each following toggle turns its flag on. Each
            // toggle also persists and publishes, so observers see three state updates.
            case SHOW_ALL:
                state.showAccuracies = false;
                state.showCameras = false;
                state.showDepthPoint = false;
                handleAction(ReportViewModel.UploadAction.SHOW_ACCURACIES);
                handleAction(ReportViewModel.UploadAction.SHOW_CAMERAS);
                handleAction(ReportViewModel.UploadAction.SHOW_DEPTH_POINTS);
                break;
            case RENAME:
                renameEvent.k(reportData);
                break;
        }
    }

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
     * Empty marker type; SAVE requires the actual host to be a MinimapTouchHandler.
     */
    public interface UploadHost {
    }
}
