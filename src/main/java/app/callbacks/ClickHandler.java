/*
 * Handles clicks for four screens, picked by actionId and cast from target: returning chosen
 * images, driving an AR capture in MainActivity, and chaining from settings to advanced settings
 * to camera settings. The capture branch carries most of the logic. On a first start it builds the
 * session folder, resets per-session trackers, opens CSV and ndjson logs, writes an init record
 * and switches the UI into capture mode. On later clicks it toggles between open and pause,
 * logging each change. After a start, pause or resume that is not stopped by a thermal warning, it
 * also wires tag detection and flips the start button. Any actionId other than 0, 1 or 2 runs the
 * settings branch.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import analytics.AppScreen;
import analytics.AppStatus;
import analytics.MixpanelEvents;
import analytics.UserAction;
import app.ar.ArFrameController;
import app.ar.DiagnosticsWriter;
import app.tracking2.ArCoreSessionManager;
import app.auth.AuthManager;
import checks.Preconditions2;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import com.gardelio.R;
import com.gardelio.activities.ImageActivity;
import com.gardelio.activities.MainActivity;
import com.gardelio.location.LocationRecorder;
import com.gardelio.views.TagDetectionFragment;
import com.gardelio.views.buttons.ProjectButton;
import com.gardelio.views.buttons.capture.StartButton;
import app.crs.CsvLog;
import tracker.DeviceStatus;
import app.gcp4.GcpFiles;
import app.gnss2.ConnectionManager;
import app.gnss2.NmeaCsvLogger;
import app.gnss2.TrackSession;
import capture.ImageSaver;
import logging.Logger2;
import midedex.log.LogFile;
import midedex.log.SessionLog;
import app.prefs.AppPreferences;
import geo.ArCoreConfigurator;
import buffer.Buffer;
import buffers.DataBuffer;
import me.RendererActiveData;
import me.RendererSettingsData;
import app.ar.ArSession;
import app.settings.AdvancedSettingsDialog;
import app.settings.CamerasSettingsDialog;
import app.settings.SettingsDialog;
import app.storage2.ProjectFiles;
import app.storage2.ProjectLogger;
import calrorex.TagObservationWriter;
import json.time.FrameTimeReference;
import app.common.EventTracker;
import util.CoordinateUtils;
import util.WindowUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import android.view.Gravity;
import android.app.Activity;
import android.graphics.Color;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch of onClick and must match the class of target, or the cast throws
     * ClassCastException.
     */
    public final int actionId;
    public final Object target;

    public ClickHandler(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                ImageActivity imageActivity = (ImageActivity) this.target;
                Objects.requireNonNull(imageActivity);
                Intent intent = new Intent();
                // The set is copied into an ArrayList for the selectedImages extra, so the path
                // order follows the HashSet's iteration, not the order of selection.
                HashSet<String> hashSet = imageActivity.selectedImages;
                intent.putStringArrayListExtra("selectedImages", new ArrayList<>(hashSet));
                // The caller receives the selection.
                imageActivity.setResult(Activity.RESULT_OK, intent);
                imageActivity.finish();
                return;
            case 1:
                MainActivity activity = (MainActivity) this.target;
                ArFrameController arFrameController = activity.arController;
                // Without an AR session the click only calls onResume; none of the capture, tag or
                // button logic below runs.
                if (arFrameController.session == null) {
                    activity.onResume();
                } else {
                    // A closed session means this click starts a new capture, while open and pause
                    // states go to the else branch.
                    if (arFrameController.captureState.sessionState.equals(ArFrameController.SessionState.close)) {
                        // Warn instead of starting the capture while the device is overheating
                        if (!activity.resumeFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // getCurrentThermalStatus exists only from API 29 (Q), hence the
                            // version check. When resumeFlag is set, the thermal check is skipped
                            // entirely.
                            int currentThermalStatus = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).getCurrentThermalStatus();
                            String warning;
                            // Shutdown shares the emergency text, and lower statuses give no
                            // warning.
                            if (currentThermalStatus != PowerManager.THERMAL_STATUS_SEVERE) {
                                if (currentThermalStatus != PowerManager.THERMAL_STATUS_CRITICAL) {
                                    if (currentThermalStatus != PowerManager.THERMAL_STATUS_EMERGENCY && currentThermalStatus != PowerManager.THERMAL_STATUS_SHUTDOWN) {
                                        warning = null;
                                    } else {
                                        warning = activity.getString(R.string.capture_notification_overheating_emergency);
                                    }
                                } else {
                                    warning = activity.getString(R.string.capture_notification_overheating_critical);
                                }
                            } else {
                                warning = activity.getString(R.string.capture_notification_overheating_severe);
                            }
                            // When a warning applies, the dialog is shown in immersive mode and
                            // the method returns. Neither the capture setup nor the tag detection
                            // and start button updates below run.
                            if (warning != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                                builder.setTitle(warning);
                                builder.setMessage(activity.getString(R.string.capture_start_warning_overheating_message));
                                builder.setPositiveButton(R.string.general_ok, new DialogClickListener2(activity, 0));
                                WindowUtils.setImmersive(builder.show().getWindow().getDecorView(), true);
                                return;
                            }
                        }
                        // The shared connection manager is marked CAPTURING and given this
                        // activity as its context before any files are created.
                        ConnectionManager instance = ConnectionManager.instance;
                        instance.connectionStatus = AppStatus.CAPTURING;
                        instance.context = (Context) activity;
                        ArFrameController arFrameController2 = activity.arController;
                        arFrameController2.settingsHolder.logMemory("startCapture");
                        arFrameController2.clearPendingAction();
                        arFrameController2.captureState.projectDateCreated = new Date();
                        DiagnosticsWriter diagnosticsWriter = arFrameController2.settingsHolder;
                        RendererActiveData rendererActiveData = arFrameController2.captureState;
                        RendererSettingsData rendererSettingsData = arFrameController2.settings;
                        String sessionName = arFrameController2.getSessionName();
                        // The project directory is derived from the session name and created with
                        // any missing parents; the result of mkdirs is not checked.
                        rendererActiveData.sessionRootDirectory = ProjectFiles.getProjectDir(diagnosticsWriter.context, sessionName);
                        rendererActiveData.sessionRootDirectory.mkdirs();
                        // Per-capture counters start over: accuracies are emptied, distance is 0.0
                        // and captureCount is 1, which each resume then increments.
                        rendererActiveData.accuraciesArrayList.clear();
                        rendererActiveData.distanceTravelled = 0.0;
                        rendererActiveData.captureCount = 1;
                        LocationRecorder recorder = rendererActiveData.locationTracker;
                        File file = rendererActiveData.sessionRootDirectory;
                        Objects.requireNonNull(recorder);
                        // Each start opens a fresh gps_positions.csv with twelve columns in the
                        // session folder.
                        recorder.rowWriter = new CsvLog(new File(file + "/gps_positions.csv"), new String[]{"Timestamp", "GPSLatitude", "GPSLongitude", "GPSAltitude", "HorizontalAccuracy", "VerticalAccuracy", "Heading", "x", "y", "Source", "qualityIndicator", "hdop"});
                        Location location = recorder.bestLocation;
                        // A best fix that is already known is written at once, so the file starts
                        // with a position instead of waiting for the next update.
                        if (location != null) {
                            recorder.logLocation(location, null, null);
                        }
                        TrackSession trackSession = rendererActiveData.vidocLocationTracker;
                        File file2 = rendererActiveData.sessionRootDirectory;
                        Objects.requireNonNull(trackSession);
                        // The track session is reset. It gets a new buffer, carries over no
                        // location or pose, and its output folder points at this session.
                        trackSession.buffer = new DataBuffer();
                        trackSession.location = null;
                        trackSession.lastLocation = null;
                        trackSession.bestFixPose = null;
                        trackSession.lastPose = null;
                        trackSession.file = file2;
                        rendererActiveData.firstGpsLocation = null;
                        // A status row is written only when an RTK location already exists.
                        if (rendererActiveData.rtkLocation != null) {
                            diagnosticsWriter.writeStatusRow(rendererActiveData);
                        }
                        Context context = diagnosticsWriter.context;
                        // catchLog.ndjson receives the init, start, pause, resume and device
                        // entries appended below and in the pause and resume paths.
                        SessionLog sessionLog = new SessionLog(context, ProjectFiles.getProjectFile(context, sessionName, "catchLog.ndjson"));
                        rendererActiveData.catchLog = sessionLog;
                        ArSession.ArType arType = rendererActiveData.arType;
                        JSONObject initEntry = new JSONObject();
                        JSONObject initData = new JSONObject();
                        try {
                            Context logContext = sessionLog.context;
                            String branch = null;
                            String commit;
                            boolean resolved;
                            try {
                                branch = logContext.getString(R.string.gitCurrentBranch);
                                // Only the text after the last slash is kept, e.g. "feature/login"
                                // becomes "login". With no slash, lastIndexOf gives -1 and
                                // substring(0) keeps the whole string.
                                branch = branch.substring(branch.lastIndexOf("/") + 1);
                                commit = logContext.getString(R.string.gitLastCommitHashValue);
                                resolved = true;
                            } catch (Resources.NotFoundException e) {
                                Logger2.log.logException(e);
                                commit = null;
                                resolved = false;
                            }
                            // If either resource is missing, branch and commit both become empty
                            // strings, even when the branch was already read.
                            if (!resolved) {
                                commit = "";
                                branch = "";
                            }
                            // The init record holds time, log version, app version, arType, os,
                            // osVersion such as "34(14)", branch and commit under the key init.
                            // arType is "ArCore" for AR_CORE and "ArEngine" for any other type.
                            JSONObject timedData = initData.put("time", sessionLog.converter.currentTimestamp()).put("logVersion", "3.12.0");
                            Objects.requireNonNull(sessionLog.converter);
                            JSONObject appData = timedData.put("appVersion", "1.27.3(1517)")
                                    .put("arType", arType == ArSession.ArType.AR_CORE ? "ArCore" : "ArEngine")
                                    .put("os", "Android");
                            Objects.requireNonNull(sessionLog.converter);
                            appData.put("osVersion", Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")")
                                    .put("branch", branch).put("commit", commit);
                            initEntry.put("init", initData);
                        } catch (JSONException e) {
                            Logger2.log.logException(e);
                        }
                        sessionLog.appendToFile(initEntry);
                        // Start, trigger-settings and view-settings entries follow the init
                        // record, and the resume path writes the same three again.
                        rendererActiveData.catchLog.logStartCapture();
                        rendererActiveData.catchLog.logTriggerSettings();
                        rendererActiveData.catchLog.logViewSettings();
                        ConnectionManager instance2 = ConnectionManager.instance;
                        // NMEA CSV logging and the RTK device entry happen only when the
                        // connection manager reports a connected device.
                        if (instance2.isConnected) {
                            File nmeaFolder = rendererActiveData.sessionRootDirectory;
                            Preconditions2.checkParameter(nmeaFolder, "file");
                            rendererActiveData.nmeaWriter = new NmeaCsvLogger(nmeaFolder, "vigram", true);
                            SessionLog logger = rendererActiveData.catchLog;
                            DeviceStatus.VersionInfo versionInfo = instance2.versionInfo;
                            Objects.requireNonNull(logger);
                            if (versionInfo != null) {
                                JSONObject deviceInfo = new JSONObject();
                                JSONObject deviceEntry = new JSONObject();
                                try {
                                    DeviceStatus.HardwareVersion hardware = versionInfo.hardware;
                                    // Hardware is written as major.minor, e.g. major 2 and minor 1
                                    // give "2.1". A missing hardware part gives null, and
                                    // org.json's put removes the key for a null value, so the
                                    // entry then carries only software.
                                    deviceInfo.put("hardware", hardware != null ? (int) hardware.major + "." + (int) hardware.minor : null);
                                    deviceInfo.put("software", versionInfo.software);
                                    deviceEntry.put("rtkDeviceInfo", deviceInfo);
                                } catch (JSONException e) {
                                    Logger2.log.logException(e);
                                }
                                logger.appendToFile(deviceEntry);
                            }
                        }
                        // If an NMEA message arrived before the start, the diagnostics log file is
                        // initialized now. NmeaObserver does the same for messages arriving while
                        // a session is not closed.
                        if (rendererActiveData.nmeaMessage != null) {
                            diagnosticsWriter.initLogFile(rendererActiveData);
                        }
                        // Per-frame logging to catchLogFrames.ndjson needs both the vendor user
                        // flag and the frame logs setting.
                        if (rendererSettingsData.isVendorUser && rendererSettingsData.isFrameLogsEnabled) {
                            Context framesContext = diagnosticsWriter.context;
                            rendererActiveData.catchLogFrames = new LogFile(framesContext, ProjectFiles.getProjectFile(framesContext, sessionName, "catchLogFrames.ndjson"));
                        }
                        // Frame timing, the last camera pose and the tracking-lost count all start
                        // fresh for the new capture.
                        rendererActiveData.frameTimeUtil = new FrameTimeReference();
                        Logger2.log.debug("Initialize frameTimeUtil " + new Date().getTime(), new Object[0]);
                        rendererActiveData.lastCameraPose = null;
                        rendererActiveData.trackingLostCount = 0;
                        arFrameController2.captureState = rendererActiveData;
                        ArSession arSession = arFrameController2.session;
                        File geospatialFolder = rendererActiveData.sessionRootDirectory;
                        // The session is cast to ArCoreSessionManager, so a session of another
                        // class throws ClassCastException here.
                        ArCoreSessionManager sessionManager = (ArCoreSessionManager) arSession;
                        Objects.requireNonNull(sessionManager);
                        sessionManager.imageSaver = new ImageSaver(500, 100);
                        ArCoreConfigurator configurator = sessionManager.geospatial;
                        Objects.requireNonNull(configurator);
                        Preconditions2.checkParameter(geospatialFolder, "sessionFolder");
                        // The geospatial pose CSV with eleven columns goes into the same session
                        // folder.
                        configurator.csvLog = new CsvLog(new File(geospatialFolder + "/ar_geospatial_pose.csv"), new String[]{"Timestamp", "Latitude", "Longitude", "Altitude", "HorizontalAccuracy", "VerticalAccuracy", "EastUpSouthQuaternionX", "EastUpSouthQuaternionY", "EastUpSouthQuaternionZ", "EastUpSouthQuaternionW", "YawAccuracy"});
                        // The session state is switched to open only after all logs and files
                        // above exist.
                        arFrameController2.onSessionStateChanged(ArFrameController.SessionState.open);
                        // A ProjectLogger writing into the session folder is added to Logger2's
                        // loggers.
                        activity.debugTree = new ProjectLogger(activity, activity.arController.captureState.sessionRootDirectory);
                        Logger2.addLogger(activity.debugTree);
                        AppPreferences preferences = AppPreferences.INSTANCE;
                        // The showMinimapState preference value is stored in
                        // hasLocationPermission. previousExtended keeps the current minimap
                        // extended flag.
                        activity.hasLocationPermission = preferences.getBooleanPref(preferences.showMinimapState, activity);
                        activity.previousExtended = activity.miniMapExtended;
                        // A new MixpanelEvents with a running timer replaces any earlier one in
                        // the activity's captureState.
                        activity.captureState = new MixpanelEvents();
                        activity.captureState.startTimer();
                        ArFrameController arFrameController3 = activity.arController;
                        DiagnosticsWriter settingsHolder = arFrameController3.settingsHolder;
                        RendererActiveData rendererActiveData2 = arFrameController3.captureState;
                        Objects.requireNonNull(settingsHolder);
                        LocationRecorder recorder2 = rendererActiveData2.locationTracker;
                        Objects.requireNonNull(recorder2);
                        // The location recorder gets a new Buffer, and the track session gets
                        // another new DataBuffer.
                        recorder2.buffer = new Buffer();
                        TrackSession trackSession2 = rendererActiveData2.vidocLocationTracker;
                        Objects.requireNonNull(trackSession2);
                        trackSession2.buffer = new DataBuffer();
                        arFrameController3.captureState = rendererActiveData2;
                        activity.hideSettings();
                        // Exactly one of the blur indicator and the image counter is visible. The
                        // blur indicator needs both an internal user and the blur indicator
                        // preference on.
                        if (AuthManager.INSTANCE.isInternalUser(activity) && preferences.getBooleanPref(AppPreferences.isBlurIndicatorEnabled, activity)) {
                            activity.blurIndicator.setVisibility(View.VISIBLE);
                            activity.imageCount.setVisibility(View.INVISIBLE);
                        } else {
                            activity.blurIndicator.setVisibility(View.INVISIBLE);
                            activity.imageCount.setVisibility(View.VISIBLE);
                        }
                        activity.imagesLogo.setVisibility(View.VISIBLE);
                        // Both displays take the controller's image count, so whichever one is
                        // visible is current.
                        activity.blurIndicator.setImageCount(activity.arController.getImageCount());
                        activity.imageCount.setCount(activity.arController.getImageCount());
                        activity.cancelLayout.setVisibility(View.VISIBLE);
                        // While capturing, the project button is blue with a check icon.
                        ProjectButton button = activity.projectButton;
                        button.setBackground(button.context.getDrawable(R.drawable.square_blue));
                        button.folderImage.setImageDrawable(button.context.getDrawable(R.drawable.ic_baseline_check_24));
                        activity.postMiniMapUpdate();
                        activity.miniMapPreviewDetails.setVisibility(View.INVISIBLE);
                        activity.miniMapPreviewDetails2.setVisibility(View.INVISIBLE);
                        activity.miniMapPreviewText.setVisibility(View.INVISIBLE);
                        activity.toolsLayout.setVisibility(View.INVISIBLE);
                        // The name of CAPTURE_RECORDING is saved under the crashDetection
                        // preference.
                        EventTracker.TrackedEvent trackedEvent = EventTracker.TrackedEvent.CAPTURE_RECORDING;
                        preferences.setStringPref(AppPreferences.crashDetection, trackedEvent.name(), activity);
                    } else {
                        ArFrameController.SessionState currentState = activity.arController.captureState.sessionState;
                        ArFrameController.SessionState open = ArFrameController.SessionState.open;
                        // From open, the click pauses. Settings reappear unless the minimap is
                        // extended, the state becomes pause, a pauseCapture entry with the time is
                        // appended, and progress is reset to 0 with -1 for both counts.
                        if (currentState.equals(open)) {
                            if (!activity.miniMapExtended) {
                                activity.showSettings();
                            }
                            activity.arController.onSessionStateChanged(ArFrameController.SessionState.pause);
                            SessionLog sessionLog = activity.arController.captureState.catchLog;
                            Objects.requireNonNull(sessionLog);
                            JSONObject pauseEntry = new JSONObject();
                            JSONObject pauseData = new JSONObject();
                            try {
                                pauseData.put("time", sessionLog.converter.currentTimestamp());
                                pauseEntry.put("pauseCapture", pauseData);
                            } catch (JSONException e) {
                                Logger2.log.logException(e);
                            }
                            sessionLog.appendToFile(pauseEntry);
                            activity.updateProgress(0.0f, -1, -1);
                        } else if (activity.arController.captureState.sessionState.equals(ArFrameController.SessionState.pause)) {
                            activity.hideSettings();
                            activity.arController.onSessionStateChanged(open);
                            ArFrameController arFrameController4 = activity.arController;
                            DiagnosticsWriter controller = arFrameController4.settingsHolder;
                            RendererActiveData captureState = arFrameController4.captureState;
                            Objects.requireNonNull(controller);
                            captureState.captureCount = captureState.captureCount + 1;
                            arFrameController4.captureState = captureState;
                            SessionLog resumedLog = activity.arController.captureState.catchLog;
                            // The resumed log repeats the start and settings entries and adds a
                            // heat entry on API 29 and above.
                            resumedLog.logStartCapture();
                            resumedLog.logTriggerSettings();
                            resumedLog.logViewSettings();
                            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                resumedLog.logHeat(powerManager.getCurrentThermalStatus());
                            }
                            activity.postMiniMapUpdate();
                        }
                    }
                    ArFrameController arFrameController5 = activity.arController;
                    RendererActiveData currentCapture = arFrameController5.captureState;
                    // Tag detection is wired after every start, pause or resume click that reaches
                    // this point, but only when the capture has detections.
                    if (currentCapture.tagDetection.hasDetections) {
                        TagObservationWriter tagWriter = currentCapture.tagMarker;
                        String label = activity.detectionCollectionName;
                        String sessionName2 = arFrameController5.getSessionName();
                        Objects.requireNonNull(tagWriter);
                        Preconditions2.checkParameter(sessionName2, "projectName");
                        // GCP points are loaded from the named collection only while the writer's
                        // set is empty and a collection name exists, so repeated clicks do not
                        // reload them.
                        if (tagWriter.gcpPoints.isEmpty() && label != null) {
                            tagWriter.gcpPoints = CollectionsKt.toMutableSet(GcpFiles.loadPoints(tagWriter.context, label));
                        }
                        tagWriter.projectName = sessionName2;
                        tagWriter.label = label;
                        TagDetectionFragment tagDetectionFragment = activity.tagDetectionFragment;
                        TagObservationWriter tagWriter2 = activity.arController.captureState.tagMarker;
                        Objects.requireNonNull(tagDetectionFragment);
                        Preconditions2.checkParameter(tagWriter2, "markHelper");
                        // The fragment reads the same writer that the capture uses, so its tag
                        // count follows what that writer flushes.
                        tagDetectionFragment.detection = tagWriter2;
                        // The count is refreshed on the UI thread, since the flush may run on another one.
                        tagWriter2.onFlushed = () -> {
                            activity.runOnUiThread(tagDetectionFragment::updateTagCount);
                            return Unit.INSTANCE;
                        };
                        activity.tagDetectionFragment.updateTagCount();
                    }
                    StartButton startButton = activity.startButton;
                    // The button toggles: a started button is reset; otherwise it shows a 34 dp
                    // square pause icon and is marked started.
                    if (startButton.started) {
                        startButton.reset();
                    } else {
                        int size = (int) CoordinateUtils.dpToPx(34.0d, startButton.context);
                        startButton.setIcon(size, size, R.drawable.ic_baseline_pause_24);
                        startButton.started = true;
                    }
                }
                return;
            case 2:
                AdvancedSettingsDialog advancedDialog = (AdvancedSettingsDialog) this.target;
                // The advanced dialog is dimmed and disabled while the cameras dialog, sharing its
                // activity and callback, opens over it.
                advancedDialog.camerasSettingsContainer.setAlpha(0.5f);
                advancedDialog.camerasSettingsContainer.setEnabled(false);
                CamerasSettingsDialog camerasSettingsDialog = new CamerasSettingsDialog(advancedDialog.activity, advancedDialog.callback);
                // The window background is transparent, and the dialog sits at the right edge.
                camerasSettingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                camerasSettingsDialog.getWindow().setGravity(Gravity.RIGHT);
                camerasSettingsDialog.show();
                // The Handler binds to the calling thread's looper, which is the UI thread for a
                // click. 500 ms later the advanced dialog, replaced by the cameras panel, is
                // dismissed.
                new Handler().postDelayed(advancedDialog::dismiss, 500L);
                return;
            default:
                SettingsDialog settingsDialog = (SettingsDialog) this.target;
                Objects.requireNonNull(settingsDialog);
                // An ADVANCED_SETTINGS UI event is sent with the screen derived from the settings
                // dialog's activity.
                new MixpanelEvents().sendUiEvent(UserAction.ADVANCED_SETTINGS, AppScreen.getContext(settingsDialog.activity), settingsDialog.activity);
                settingsDialog.advancedSettingsLayout.setAlpha(0.5f);
                // The advanced dialog reuses the settings dialog's activity and callback. Like the
                // cameras dialog in case 2, it opens at the right edge on a transparent
                // background.
                AdvancedSettingsDialog advancedDialog2 = new AdvancedSettingsDialog(settingsDialog.activity, settingsDialog.callback);
                advancedDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                advancedDialog2.getWindow().setGravity(Gravity.RIGHT);
                advancedDialog2.show();
                // After 500 ms an ActivityDialogTask with id 4 runs on the settings dialog,
                // matching the delayed hand-over in case 2.
                new Handler().postDelayed(new ActivityDialogTask(settingsDialog, 4), 500L);
                return;
        }
    }
}
