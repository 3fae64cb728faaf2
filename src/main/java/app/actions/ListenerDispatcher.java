/*
 * Gives many owners one callback class, where the method invoked together with the kind fixed at
 * construction selects which type the untyped owner is cast to. Only onComplete and
 * onActivityResult branch on kind. accept has no case and always treats the owner as a
 * TaskCompletionSource, and every other method assumes one fixed owner type whatever kind holds. A
 * mismatch between the method called and the owner supplied fails with ClassCastException at the
 * first cast. The methods start GCP measurements, apply site-calculation results and project
 * selection, cancel uploads, set CRS dialog state, open NTRIP connections and localize GCP
 * collections.
 */
package app.actions;

import logging.Logger2;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.activities.GCPSiteCalculationActivity;
import com.gardelio.activities.MainActivity;
import com.gardelio.activities.ProjectsActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import com.gardelio.location.LocationSources;
import com.gardelio.views.OutputCrsView;
import com.gardelio.views.gcp.GCPBubbleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import analytics.AppStatus;
import analytics.MixpanelEvents;
import analytics.AnalyticsStatusMapper;
import analytics.ResultStatus;
import app.account2.AccountDialogFragment;
import app.auth.AuthManager;
import app.peripheral.PeripheralOperations;
import app.callbacks.MeasurementTimer;
import app.callbacks2.ActivityCallback;
import app.calibration.ConnectTimeoutSubscriber;
import app.calibration.ConnectionViewModel;
import app.cloud.projects.ProjectUploader;
import app.cloud.projects.ProjectsApi;
import app.common.EventTracker;
import app.common.MeasurementData;
import app.crs2.CrsPair;
import app.brasaro.coroutines.LoadImagesCoroutine;
import app.dialog.MeasurementErrorDialog;
import app.dialogs.GcpActionSheet;
import app.dialogs.GcpCollectionSheet;
import app.dialogs.ExportResultListener;
import app.dialogs.MountPointParams;
import app.dialogs.OutputCrsDialog;
import app.dialogs.OutputDialog;
import app.dialogs.GcpCrsDialog;
import app.download.PhotoDownloader;
import app.gcp2.GcpCollectionMetadata;
import app.gcp3.GcpManagementAdapter;
import app.gcp3.ProjectsAdapter;
import app.gcp3.SiteCalculationAdapter;
import app.gcp4.GcpFiles;
import app.gnss2.CallbackAdapter;
import app.gnss2.ConnectionManager;
import app.gnss2.DateRecordCallback;
import app.gnss2.GpsStatusCallback;
import app.gnss2.HeightValueCallback;
import app.gnss2.SinglePointAverageCallback;
import app.gnss2.SinglePointSingleCallback;
import app.gnss2.XValueCallback;
import app.gnss2.YValueCallback;
import app.gps.AveragingTimer;
import app.gps.GpsTracker;
import app.gps.MeasurementHandler;
import app.gps2.BluetoothGpsService;
import app.laser.LaserPeripheral;
import app.laser.LaserRecordingSession;
import protobuf.NetworkUtils;
import ntrip.NtripTask;
import app.gcp.ui.PointsFilterPopup;
import app.prefs.AppPreferences;
import app.project2.ProjectMetadata;
import app.project3d.ProjectImagesFragment;
import app.settings.SettingsDialog;
import app.site.PositionStats;
import app.jalnera.LocalizedPointRequest;
import app.storage2.ProjectFiles;
import uploadscreen.UploadViewModel;
import gcp.GcpMetadata;
import gcp.GcpPoint;
import android.view.View;

// Shared callback object; the kind chosen at construction decides which owner it serves.
public final class ListenerDispatcher implements io.reactivex.functions.Consumer, androidx.activity.result.ActivityResultCallback, GCPBubbleView.OnMeasureCompleteListener, SiteCalculationAdapter.ResultsListener, SettingsDialog.SettingsCallback, ProjectsAdapter.OnSelectionChangedListener, GcpActionSheet.ConfirmCallback, ProjectsApi.ProjectCallback, OutputCrsView.ImportExportFragment, OutputDialog.Listener, AuthManager.LoginCallback, ProjectUploader.ProgressListener {

    /**
     * In onComplete, 3 selects the GCP measurement screen and any other value the account dialog;
     * in onActivityResult, 2 selects the GCP screen and any other value the project images
     * fragment.
     */
    public final int kind;
    public final Object owner;

    public ListenerDispatcher(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onComplete(boolean confirmed) {
        switch (this.kind) {
            case 3:
                GCPMeasurementActivity activity = (GCPMeasurementActivity) this.owner;
                // For kind 3 an unconfirmed result does nothing; only confirmation starts a
                // measurement.
                if (confirmed) {
                    // A fresh event object is created and its timer started for each confirmed
                    // attempt, replacing any earlier one.
                    activity.gcpStorage = new MixpanelEvents();
                    activity.gcpStorage.startTimer();
                    AppPreferences appPreferences = AppPreferences.INSTANCE;
                    // The crash-detection preference is cleared and then set to GCP_RECORDING
                    // before any branch below can fail, so it names the recording even if that
                    // attempt ends early.
                    appPreferences.setStringPref(AppPreferences.crashDetection, "", activity);
                    appPreferences.setStringPref(AppPreferences.crashDetection, EventTracker.TrackedEvent.GCP_RECORDING.name(), activity);
                    // Proceeds when online, or when offline with a valid source: RTK if the
                    // connection manager reports a connection, plain GPS otherwise. Anything else
                    // ends with the no-internet error.
                    if (NetworkUtils.isOnline(activity) || activity.isValidSource(ConnectionManager.instance.isConnected ? LocationSources.PositionSource.RTK_VIDOC : LocationSources.PositionSource.GPS)) {
                        ConnectionManager connectionManager = ConnectionManager.instance;
                        // Three routes: a connected RTK receiver, a bound location service, or
                        // neither, which stops the bubble with the no-location-service error.
                        if (connectionManager.isConnected) {
                            connectionManager.connectionStatus = AppStatus.MEASURING;
                            connectionManager.context = activity;
                            // Ready needs four things: a peripheral client, last peripheral data
                            // whose cause is not null, and an HDOP that is not -1.0.
                            boolean ready = connectionManager.peripheralClient != null && connectionManager.lastPeripheralData != null && connectionManager.lastPeripheralData.getCause() != null && connectionManager.lastHdop != -1.0d;
                            if (!ready) {
                                // When not ready, the result is saved as failed, the status goes
                                // back to OTHER and the RTK-requirements error is shown.
                                activity.saveGcpResult(LocationSources.PositionSource.RTK_VIDOC, ResultStatus.FAILED);
                                connectionManager.connectionStatus = AppStatus.OTHER;
                                connectionManager.context = activity;
                                activity.bubbleView.stopMeasuring();
                                activity.notifyMeasurementState(MeasurementErrorDialog.ErrorType.RTK_REQUIREMENTS_MISSING);
                            } else {
                                // isMeasuring is set before the authentication check and cleared
                                // again if that check fails.
                                activity.isMeasuring.set(true);
                                boolean withLaser = activity.withLaser;
                                int durationSeconds = activity.measureDuration;
                                // Multiplies by 1000 and truncates toward zero: 0.0127 gives 12,
                                // so fractions below one unit are lost.
                                int antennaOffsetMillimeters = (int) (activity.antennaOffset * 1000.0f);
                                ActivityCallback activityCallback = new ActivityCallback(activity, 6);
                                connectionManager.isActive = false;
                                Logger2.INSTANCE.log("Measure with laser?" + withLaser, new Object[0]);
                                GpsTracker gpsTracker = null;
                                // With a laser, the tracker gets the laser service (started here
                                // if absent) and an auto, bottom-position session lasting
                                // durationSeconds. Without one, it gets the converted antenna
                                // offset as measuredLevel instead.
                                if (withLaser) {
                                    if (connectionManager.laserService == null) {
                                        connectionManager.startLaserService(true);
                                    }
                                    LaserRecordingSession laserRecordingSession = new LaserRecordingSession(LaserRecordingSession.ShotMode.auto, LaserRecordingSession.LaserPosition.bottom, durationSeconds);
                                    LaserPeripheral laserPeripheral = connectionManager.laserService;
                                    gpsTracker = new GpsTracker(connectionManager.peripheralClient);
                                    gpsTracker.laserMeasurement = laserPeripheral;
                                    gpsTracker.constantMeasurement = laserRecordingSession;
                                } else {
                                    GpsTracker averagingTracker = new GpsTracker(connectionManager.peripheralClient);
                                    averagingTracker.measuredLevel = antennaOffsetMillimeters;
                                    gpsTracker = averagingTracker;
                                }
                                SinglePointSingleCallback singlePointSingleCallback = new SinglePointSingleCallback(connectionManager, activityCallback);
                                SinglePointAverageCallback singlePointAverageCallback = new SinglePointAverageCallback(connectionManager, activityCallback, withLaser);
                                // When unauthenticated, GPS updates are not enabled and no timer
                                // is created; the measurement ends as failed, like the not-ready
                                // case.
                                if (!connectionManager.isAuthenticated) {
                                    Log.e("[SINGLEPOINT RECORDING]", "Error: Authentication");
                                    activity.isMeasuring.set(false);
                                    activity.saveGcpResult(LocationSources.PositionSource.RTK_VIDOC, ResultStatus.FAILED);
                                    connectionManager.connectionStatus = AppStatus.OTHER;
                                    activity.bubbleView.stopMeasuring();
                                    activity.notifyMeasurementState(MeasurementErrorDialog.ErrorType.RTK_REQUIREMENTS_MISSING);
                                } else {
                                    // Only the laser branch sets both fields, and a null
                                    // laserService still skips the session start.
                                    if (gpsTracker.constantMeasurement != null && gpsTracker.laserMeasurement != null) {
                                        gpsTracker.laserMeasurement.startSession(gpsTracker.constantMeasurement, new MeasurementHandler(gpsTracker));
                                    }
                                    // Seconds to milliseconds in long arithmetic, so 30 gives
                                    // 30000 with no int overflow.
                                    long durationMillis = durationSeconds * 1000L;
                                    gpsTracker.gps.enableUpdates();
                                    // The AveragingTimer gets both the single-fix and the
                                    // averaging callbacks, and both report back through the same
                                    // ActivityCallback of kind 6.
                                    gpsTracker.timer = new AveragingTimer(durationMillis, gpsTracker, durationSeconds, singlePointSingleCallback, singlePointAverageCallback);
                                }
                            }
                        } else if (activity.serviceBound) {
                            // Service route: the same MEASURING status, fresh measurement data
                            // built from the antenna offset, and a MeasurementTimer started with
                            // measureDuration * 1000 ms and 100 ms.
                            connectionManager.connectionStatus = AppStatus.MEASURING;
                            connectionManager.context = activity;
                            activity.measurementData = new MeasurementData(activity.antennaOffset);
                            activity.timer = new MeasurementTimer(activity, activity.measureDuration * 1000L, 100L).start();
                        } else {
                            activity.bubbleView.stopMeasuring();
                            activity.notifyMeasurementState(MeasurementErrorDialog.ErrorType.NO_LOCATION_SERVICE);
                        }
                    } else {
                        // Reached when offline and the chosen source is not valid; both the
                        // measurement and the bubble are stopped.
                        activity.notifyMeasurementState(MeasurementErrorDialog.ErrorType.NO_INTERNET_CONNECTION);
                        activity.stopMeasurement();
                        activity.bubbleView.stopMeasuring();
                    }
                    // Runs on every confirmed path, including the error branches above.
                    // The measurement panel is laid out again for the new state.
                    activity.runOnUiThread(activity::updateMeasurementLayout);
                    return;
                }
                return;
            // Any kind other than 3 treats the owner as the account dialog and asks its view model
            // for user info, whatever the confirmed flag says.
            default:
                ((AccountDialogFragment) this.owner).getViewModel().requestUserInfo();
                return;
        }
    }

    /**
     * The login result of the account dialog (kind 12) takes the same path as the default kind of
     * onComplete.
     */
    @Override
    public void onFinished(boolean loggedIn) {
        onComplete(loggedIn);
    }

    @Override
    public void accept(Object obj) {
        // Completes the owning task, which can complete only once, so a second call throws.
        switch (this.kind) {
            default:
                ((TaskCompletionSource) this.owner).setResult(obj);
                return;
        }
    }

    @Override
    public void onResultsChanged(ArrayList results) {
        GCPSiteCalculationActivity siteCalculationActivity = (GCPSiteCalculationActivity) this.owner;
        // The results are stored and isCalculating is cleared before the redraw is posted, so the
        // redraw sees the finished state.
        siteCalculationActivity.gcpItems = results;
        siteCalculationActivity.isCalculating.set(false);
        // Redraws the screen with the new results (the activity's own refreshLayout).
        siteCalculationActivity.runOnUiThread(siteCalculationActivity::refreshLayout);
        // Called directly rather than posted, so off the UI thread it may run before the refresh
        // above.
        siteCalculationActivity.updateMaps();
    }

    @Override
    public void onActivityResult(Object obj) {
        switch (this.kind) {
            case 2:
                GCPActivity gcpActivity = (GCPActivity) this.owner;
                androidx.activity.result.ActivityResult filterResult = (androidx.activity.result.ActivityResult) obj;
                // Only result code 5 resets the point filter to all points; any other code leaves
                // the filter as it is.
                if (filterResult.getResultCode() == 5) {
                    gcpActivity.applyPointFilter(PointsFilterPopup.PointsSource.ALL);
                }
                return;
            default:
                ProjectImagesFragment projectImagesFragment = (ProjectImagesFragment) this.owner;
                androidx.activity.result.ActivityResult imagesResult = (androidx.activity.result.ActivityResult) obj;
                Intent intent = imagesResult.getData();
                if (intent != null) {
                    intent.getStringArrayExtra("selectedImages");
                }
                BrasaRoViewModel viewModel = projectImagesFragment.getViewModel();
                // Image loading runs as a coroutine on the IO dispatcher in the view model's
                // scope, so it is cancelled when that view model is cleared.
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel), kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new LoadImagesCoroutine(viewModel, null));
                return;
        }
    }

    /**
     * Forwards the confirmation unchanged to the selection listener of the adapter that owns this
     * view holder.
     */
    @Override
    public void onConfirm(boolean selected, String id) {
        ((GcpManagementAdapter.GcpManagementViewHolder) this.owner).adapter.selectionListener.onConfirm(selected, id);
    }

    @Override
    public void onProject(ProjectsApi.ProjectState links, String first, String second, String publicUrl, String embedUrl) {
        PhotoDownloader photoDownloader = (PhotoDownloader) this.owner;
        // embedUrl goes into savedToken and publicUrl into savedName, and the embed preference
        // below is written from savedToken, so each preference gets its matching URL.
        photoDownloader.savedToken = embedUrl;
        photoDownloader.savedName = publicUrl;
        AppPreferences appPreferences = AppPreferences.INSTANCE;
        appPreferences.setStringPref(appPreferences.demoProjectPublicUrl, publicUrl, photoDownloader.context);
        appPreferences.setStringPref(appPreferences.demoProjectEmbedUrl, photoDownloader.savedToken, photoDownloader.context);
        // loading is cleared only after both preferences are written.
        photoDownloader.loading = false;
    }

    @Override
    public void onChanged(boolean enabled, CrsPair crsPair) {
        GcpCrsDialog dialog = (GcpCrsDialog) this.owner;
        // Enabled shows the confirm button in the accent colour, disabled in the disabled colour;
        // either way the dialog then stores the resulting pair.
        if (enabled) {
            dialog.getBinding().confirmButton.setEnabled(true);
            dialog.getBinding().confirmButton.setTextColor(androidx.core.content.ContextCompat.getColor(dialog.getContext(), R.color.colorAccent));
        } else {
            dialog.getBinding().confirmButton.setEnabled(false);
            dialog.getBinding().confirmButton.setTextColor(androidx.core.content.ContextCompat.getColor(dialog.getContext(), R.color.darkThemeDisabled));
            // When disabled, crsPair is always null, whatever pair was passed in.
            crsPair = null;
        }
        dialog.crsPair = crsPair;
    }

    @Override
    public void onProgress(boolean done, int remoteImagesCount, int total) {
        UploadViewModel uploadViewModel = (UploadViewModel) this.owner;
        app.upload.ProjectUploader uploader = uploadViewModel.uploader;
        // Without an uploader the cancel report is skipped, but the metadata and finish steps
        // below still run.
        if (uploader != null) {
            // The report carries CANCELED in the UPLOADING stage, plus the current file count of
            // the current asset's project directory.
            uploader.submitUpload(ResultStatus.CANCELED, AnalyticsStatusMapper.ProcessingStatus.UPLOADING, uploadViewModel.currentIndex(), uploadViewModel.uploadState, uploadViewModel.uploadRequest, ProjectFiles.countFiles(ProjectFiles.getProjectDir(uploadViewModel.context, uploadViewModel.currentAssetName())), uploadViewModel.uploads);
        }
        ProjectMetadata projectMetadata = new ProjectMetadata(uploadViewModel.context, uploadViewModel.currentAssetName());
        // The remote image count from this call is persisted to the project's metadata file before
        // anyone else is notified.
        projectMetadata.setRemoteImagesCount(remoteImagesCount);
        Logger2.INSTANCE.log("cancelMultiProjectsUpload: write to project metadata", new Object[0]);
        projectMetadata.saveToFile();
        // Passes true as done whatever the incoming flag was. setValue on LiveData must run on the
        // main thread, so this callback has to arrive there.
        uploadViewModel.uploadRequest.cancelUploadCallback.onProgress(true, remoteImagesCount, total);
        uploadViewModel.finishLiveData.setValue(Boolean.TRUE);
    }

    public void onSelectionChanged(boolean selectionMode, ArrayList selected) {
        ProjectsActivity projectsActivity = (ProjectsActivity) this.owner;
        projectsActivity.selectedProjects = selected;
        if (selectionMode) {
            projectsActivity.backButton.setImageResource(R.drawable.cancel_multiselect);
            // The selection count is passed both as the plural quantity and as the format
            // argument.
            projectsActivity.titleView.setText(projectsActivity.getResources().getQuantityString(R.plurals.project_selected_count, projectsActivity.selectedProjects.size(), Integer.valueOf(projectsActivity.selectedProjects.size())));
            projectsActivity.uploadButtonLayout.setVisibility(View.VISIBLE);
            projectsActivity.deleteButton.setVisibility(View.VISIBLE);
            // The hidden account button gives its room to the count, upload and delete.
            projectsActivity.accountButton.setBackgroundVisibility(View.GONE);
            // With zero selected, upload and delete stay visible but are disabled at half opacity.
            boolean hasSelection = projectsActivity.selectedProjects.size() != 0;
            projectsActivity.uploadButtonLayout.setEnabled(hasSelection);
            projectsActivity.uploadButtonLayout.setAlpha(hasSelection ? 1.0f : 0.5f);
            projectsActivity.deleteButton.setEnabled(hasSelection);
            projectsActivity.deleteButton.setAlpha(hasSelection ? 1.0f : 0.5f);
        } else {
            projectsActivity.resetToolbar();
        }
        // The list is rebound only when the mode actually flips, and the stored flag is updated
        // after the comparison.
        if (projectsActivity.inSelectionMode != selectionMode) {
            projectsActivity.projectsAdapter.notifyDataSetChanged();
        }
        projectsActivity.inSelectionMode = selectionMode;
    }

    @Override
    public void onSiteLocalizationPicked(PositionStats positionStats) {
        GcpCollectionSheet gcpCollectionSheet = (GcpCollectionSheet) this.owner;
        // The sheet and its parent dialog close first, so a null pick only dismisses them.
        gcpCollectionSheet.dismiss();
        gcpCollectionSheet.gcpDialog.dismiss();
        if (positionStats == null) {
            return;
        }
        GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(gcpCollectionSheet.context, gcpCollectionSheet.collectionName);
        ((GCPActivity) ((ResultCallback) gcpCollectionSheet.listener).target).showUiOverlay();
        // With no global points in the collection, the picked localization is exported and
        // recorded directly and progress completes; otherwise the points go through a localization
        // request.
        if (GcpFiles.countGlobalPoints(GcpFiles.loadPoints(gcpCollectionSheet.context, gcpCollectionSheet.collectionName)) == 0) {
            GcpFiles.exportJalneRa(gcpCollectionSheet.context, gcpCollectionSheet.collectionName, positionStats);
            gcpCollectionMetadata.setAssignedJalneRa(positionStats);
            gcpCollectionMetadata.writeToFile();
            gcpCollectionSheet.loadingController.updateProgress(true);
            return;
        }
        // Both lists are filled in the same loop, so index i of each refers to the same point.
        ArrayList coordinates = new ArrayList<>();
        ArrayList pointMetadata = new ArrayList<>();
        for (GcpPoint gcpPoint : GcpFiles.loadPoints(gcpCollectionSheet.context, gcpCollectionSheet.collectionName)) {
            // Each entry is latitude, longitude and altitude, in that order.
            coordinates.add(new Double[]{Double.valueOf(gcpPoint.measurement.coordinate.latitude), Double.valueOf(gcpPoint.measurement.coordinate.longitude), Double.valueOf(gcpPoint.measurement.coordinate.altitude)});
            pointMetadata.add(new GcpMetadata(gcpCollectionSheet.context, gcpCollectionSheet.collectionName, gcpPoint.name));
        }
        // -1 means no stored input code, so the picked CRS's horizontal EPSG code is used: a
        // stored -1 and a pick with EPSG 32633 give 32633.
        int inputCode = gcpCollectionMetadata.getInputCode();
        if (inputCode == -1) {
            inputCode = positionStats.crs.horizontalEpsg.intValue();
        }
        // The listener gets the same sheet, stats, collection metadata and per-point metadata to
        // handle the answer.
        new LocalizedPointRequest(inputCode, GcpFiles.parseWkt2(positionStats.comment), coordinates).requestLocalization(new ExportResultListener(gcpCollectionSheet, positionStats, gcpCollectionMetadata, pointMetadata));
    }

    public void onNtripConnectionChanged(boolean connected, boolean online) {
        ConnectionViewModel connectionViewModel = (ConnectionViewModel) this.owner;
        // When connected but no mount-point params are stored, nothing happens. When not
        // connected, UNAUTHORIZED_VIDOC is posted if online and NO_INTERNET_CONNECTION if not.
        if (connected) {
            MountPointParams credentials = connectionViewModel.ntripParamsLive.getValue();
            if (credentials != null) {
                ConnectionManager connectionManager = ConnectionManager.instance;
                connectionManager.setConnectionParams(credentials.host, credentials.port, credentials.mountPoint, credentials.password);
                connectionManager.statusMessage = connectionViewModel.mountPointNameLive.getValue();
                NtripTask ntripTask = connectionManager.connectTask;
                // A running connect task is cancelled before the new one replaces it.
                if (ntripTask != null && ntripTask.isRunning()) {
                    connectionManager.connectTask.cancel();
                }
                NtripTask newTask = connectionManager.correctionSource.connect(connectionManager.connectionParams, connectionManager.statusMessage, connectionManager.activeFix);
                connectionManager.connectTask = newTask;
                PeripheralOperations peripheral = connectionManager.peripheral;
                // A new service wraps the peripheral and the new task and replaces
                // peripheralClient, so the listeners below attach to this new client.
                BluetoothGpsService gpsService = new BluetoothGpsService(peripheral, newTask);
                connectionManager.peripheralClient = gpsService;
                gpsService.startWithStateListener(new GpsStatusCallback(connectionManager));
                connectionManager.initSubjects();
                connectionManager.peripheralClient.setTimeListener(new DateRecordCallback(connectionManager));
                connectionManager.peripheralClient.setDistanceListener(new XValueCallback(connectionManager));
                connectionManager.peripheralClient.setSpeedListener(new YValueCallback(connectionManager));
                connectionManager.peripheralClient.setHeadingListener(new HeightValueCallback(connectionManager));
                connectionManager.peripheralClient.setCorrectionListener(new CallbackAdapter(connectionManager, 1));
                // Connection status is watched by a ConnectTimeoutSubscriber that reports back to
                // this view model.
                connectionManager.subscribeStatus(new ConnectTimeoutSubscriber(connectionViewModel));
                return;
            }
            return;
        }
        if (online) {
            // postValue is used, so this branch may run off the main thread.
            connectionViewModel.readinessLive.postValue(ConnectionManager.ReadinessStatus.UNAUTHORIZED_VIDOC);
        } else {
            connectionViewModel.readinessLive.postValue(ConnectionManager.ReadinessStatus.NO_INTERNET_CONNECTION);
        }
    }

    /**
     * Refreshes the AR controller of the owning main activity; nothing from the back navigation is
     * passed along.
     */
    public void onNavigateBack() {
        ((MainActivity) this.owner).arController.refresh();
    }

}
