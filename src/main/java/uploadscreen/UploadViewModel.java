/*
 * Runs the cloud upload dialog: it holds the dialog state, reacts to each dialog action, checks
 * the credit balance, and starts, cancels, retries or finishes the upload of one or more projects.
 * startUpload builds one uploader per selected project, in the same order as
 * uploadRequest.projectsArrayList, and currentIndex uses the count of finished projects to pick
 * both the project and its uploader. Progress flows from initProgress and updateProgressMessage
 * into the dialog text and a progress notification. Each state change reaches the screen through
 * notifyStateChanged, which posts the shared uploadState to stateLiveData on the main thread, so
 * these methods may be called from background callbacks. uploadRequest, uploadState, context and
 * datasetStore must be set before any action is handled.
 */
package uploadscreen;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.gardelio.R;

import app.actions.ActivityCallbacks;
import app.actions.EventFactory;
import app.actions.ListenerDispatcher;

import analytics.MixpanelEvents;
import analytics.AnalyticsStatusMapper;
import analytics.ResultStatus;
import analytics.UploadFailedEventCallback;

import app.auth.AuthManager;
import app.callbacks2.ActivityCallback;
import app.dialog2.CreditsDialog;
import app.crs2.CrsPair;
import kotlin.NoWhenBranchMatchedException;
import app.storage.FileStorage;
import java.nio.file.Files;
import gcp.GcpPoint;
import app.gcp4.GcpFiles;
import app.geo.AxisUnit;
import app.gcp3.LicenseAdapter;
import logging.Logger;
import app.project2.ProjectMetadata;
import app.notification.UploadNotification;
import app.organization.OrganizationList;
import app.output.OutputsJsonBuilder;
import app.prefs.AppPreferences;
import processing.PreflightResult;
import processing.ProcessingPipeline;
import processing.ProcessingResponseListener;
import app.storage2.ProjectFiles;
import app.cloud.projects.ProjectStateProperties;
import app.upload3.AuthJsonObjectRequest;
import app.sites.Site;
import app.site.PositionStats;
import cloud.lorvovel.LicenseManager;
import app.uploaddialog.CreditsBalanceDialogData;
import app.uploaddialog.JalneRaTabData;
import app.uploaddialog.UploadCloudPermissionData;
import app.uploaddialog.UploadData;
import app.uploaddialog.UploadDialogState;
import app.uploaddialog.UploadFailureData;
import app.uploaddialog.UploadProgress;
import app.uploaddialog.SiteTabData;
import sitelist.SiteListData;
import urls.ProjectUrls;
import app.jalnera.SiteUploadCallback;
import app.jalnera.SiteUploadResponseCallback;
import app.actions.RequestCallbacks;
import app.upload.ProjectUploader;
import app.ui.actions.PostResultRunnable;
import app.ui.actions.SharedCallbacks;
import app.upload.UploadStats;
import app.upload.UploadSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Drives the upload dialog. It keeps the dialog state, one app.upload2.ProjectUploader per selected project,
 * retry tracking after failures, and the LiveData the screen observes.
 */
public class UploadViewModel extends AndroidViewModel {
    /**
     * Shared with the screen: notifyStateChanged posts this same object, so every field change
     * here shows up on the next post.
     */
    public UploadDialogState uploadState;
    /**
     * Remembers the last failure message and a repeat count across failures, and whether a retry
     * has begun, which keeps the existing progress when the upload restarts.
     */
    public UploadStats retryState;
    public Context context;
    public UploadData uploadRequest;
    /**
     * Chooses the multi-project wording in the progress and subtitle texts, and keeps a resumed
     * upload from taking the single-project resume path.
     */
    public boolean isMultiple;
    public int pendingCount = 0;
    public int failureCount = 0;
    public boolean cancelled = false;
    public UploadSummary datasetStore;
    /**
     * Holds one uploader per selected project, indexed the same way as
     * uploadRequest.projectsArrayList; it is null until startUpload runs.
     */
    public ArrayList<app.upload2.ProjectUploader> uploads;
    /**
     * Set by startUpload; onUploadFailed reads its analytics client and context, and cancelUpload
     * uses it to report a cancellation made before uploading began.
     */
    public ProjectUploader uploader;
    /** Set when the dialog opens; the start sets uploader, which cancelUpload reads as an upload begun. */
    public ProjectUploader tracker;
    /**
     * Created on the first progress report and reset to null by clearProgressNotification, so the
     * next report builds a new notification.
     */
    public UploadNotification settings;

    /** False once the upload dialog has set this model up. */
    public boolean isInitializing = true;
    /** Output CRS chosen in the CRS dialog and not yet applied; cleared when a dialog starts. */
    public CrsPair pendingCrs;

    public UploadViewModel(Application app) {
        super(app);
        // The retry tracker is created with the model and is not rebuilt by startUpload, so the
        // failure count and retry flag stay across uploads made by this model.
        retryState = new UploadStats(app);
    }

    public final MutableLiveData<UploadDialogState> stateLiveData = new MutableLiveData<>();
    public final MutableLiveData<LicenseAdapter> dialogLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> urlLiveData = new MutableLiveData<>();
    public final MutableLiveData<CrsPair> crsLiveData = new MutableLiveData<>();
    public final MutableLiveData<PositionStats> localizationLiveData = new MutableLiveData<>();
    public final MutableLiveData<UploadDialogState> siteLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> finishLiveData = new MutableLiveData<>();
    public final MutableLiveData<UploadDialogState> dataLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> newDatasetLiveData = new MutableLiveData<>();
    public final MutableLiveData<UploadFailureData> requestLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> subtitleLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> progressVisibleLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> closeLiveData = new MutableLiveData<>();
    public final MutableLiveData<CreditsBalanceDialogData> capacityErrorLiveData = new MutableLiveData<>();

    /**
     * Rebuilds progress from zero: the total image count covers every selected project, and the
     * project total is the size of the selection.
     */
    public final void initProgress() {
        Application application = getApplication();
        UploadData data = uploadRequest;
        uploadState.uploadProgress = new UploadProgress(0, datasetStore.countFiles(application, data.projectsArrayList),
                0, data.projectsArrayList.size(), false);
        // A resumed upload counts the first project's images already on the server as uploaded, so
        // the percentage starts from there and not from 0.
        if (uploadState.isResuming) {
            ProjectMetadata metadata = new ProjectMetadata(context, uploadRequest.projectsArrayList.get(0).name);
            uploadState.uploadProgress.imagesUploadedCount = metadata.getRemoteImagesCount();
        }
        updateProgressMessage(uploadState.uploadProgress);
        notifyStateChanged();
    }

    public final void updateProgressMessage(UploadProgress dataset) {
        if (dataset == null) {
            return;
        }
        // Integer percentage, truncated: 37 of 120 images gives 3700 / 120 = 30.
        // totalLocalImagesCount must be non-zero or this division throws.
        int percentage = dataset.imagesUploadedCount * 100 / dataset.totalLocalImagesCount;
        showProgressNotification(dataset, percentage);
        if (isMultiple) {
            // Projects still to go; with 3 selected and 1 uploaded this is 2, and it also picks
            // the plural form below.
            int count = uploadRequest.projectsArrayList.size() - dataset.projectsUploadedCount;
            // At 100 percent the multi-project text turns to finalizing; during processing it
            // shows the percentage plus the 1-based number of the project being processed.
            if (percentage == 100) {
                uploadState.setFilesNumberDescription(context.getString(R.string.project_upload_finalizing, percentage));
            } else if (dataset.isProcessing) {
                uploadState.setFilesNumberDescription(
                        context.getResources().getString(R.string.project_upload_percentage, percentage)
                                + context.getString(R.string.project_upload_multi_finalizing,
                                dataset.projectsUploadedCount + 1));
            } else {
                uploadState.setFilesNumberDescription(
                        context.getResources().getQuantityString(R.plurals.project_upload_multi_percentage,
                                count,
                                percentage, count, ""));
            }
        } else {
            // A single project shows the plain percentage until every image is up, then switches
            // to the processing text.
            if (percentage == 100) {
                uploadState.setFilesNumberDescription(
                        context.getString(R.string.project_upload_start_processing));
            } else {
                uploadState.setFilesNumberDescription(context.getString(R.string.project_upload_percentage, percentage));
            }
        }
        notifyStateChanged();
    }

    /** Shows the upload's percentage in the progress notification, posting it at the first report. */
    public final void showProgressNotification(UploadProgress progress, int percentage) {
        // The notification uses id 0 both here and in clearProgressNotification, so each report
        // replaces the previous one.
        if (settings == null) {
            settings = new UploadNotification(progress, context);
        }
        // Nothing is shown when the notification object has no builder.
        if (settings.builder != null) {
            settings.builder.setProgress(100, percentage, false);
            // Maximum 100 and a fixed, non-indeterminate bar, so the percentage from
            // updateProgressMessage maps straight onto it.
            settings.notificationManager.notify(0, settings.builder.build());
        }
    }

    /** Clears the progress notification once the upload has ended. */
    public final void clearProgressNotification() {
        if (settings != null && settings.notificationManager != null) {
            // Only id 0 is cancelled here, unlike cancelUpload, which clears every notification of
            // the app.
            settings.notificationManager.cancel(0);
        }
        settings = null;
    }

    public final void cancelUpload() {
        // Set before anything else so any code that checks this flag sees the cancellation at
        // once.
        cancelled = true;
        ((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The first branch covers the dialog closing before any upload is running: no state, not
        // uploading, or no progress yet. The second branch asks the current project's uploader to
        // stop.
        if (uploadState == null || !uploadState.isUploading || uploadState.uploadProgress == null || uploads.get(currentIndex()) == null) {
            // When startUpload has already created the analytics uploader, a CANCELED result in
            // the UPLOADING stage is reported with the first project's estimated coverage.
            if (uploader != null) {
                String remoteProjectId = uploadRequest.projectsArrayList.get(0).name;
                uploader.submitUpload(ResultStatus.CANCELED, AnalyticsStatusMapper.ProcessingStatus.UPLOADING, 0, uploadState, uploadRequest,
                        ProjectFiles.estimateCoverage(ProjectFiles.getProjectDir(context, remoteProjectId)), uploads);
            }
            finishLiveData.setValue(true);
        } else {
            // Cancelling is asynchronous; the dispatcher with code 13 receives the result from the
            // uploader.
            uploads.get(currentIndex()).cancel(new ListenerDispatcher(this, 13));
        }
    }

    /**
     * Called by startUpload, by a retry, and after each project when more remain; it clears the
     * processing flag, refreshes the text and creates the current project on the server.
     */
    public void continueUpload() {
        UploadProgress progress = uploadState.uploadProgress;
        if (progress != null) {
            progress.isProcessing = false;
            updateProgressMessage(progress);
        }
        // Works on the uploader at currentIndex, so projectsUploadedCount decides which project is
        // created next.
        uploads.get(currentIndex()).createProject(new ActivityCallbacks(this));
    }

    public final String currentAssetName() {
        return uploadRequest.projectsArrayList.get(currentIndex()).name;
    }

    /**
     * Counts how many projects, taken in list order, fit the credit balance. With a balance of 100
     * and coverages 40, 50, 30 the running totals are 40, 90, 120, so the result is 2. It stops at
     * the first project that does not fit, even if a later, smaller one would.
     */
    public final int countFittingAssets() {
        int creditBalance = uploadRequest.uploadCloudPermissionData.creditBalanceData.creditBalance;
        int availableImageCount = 0;
        int total = 0;
        for (ProjectStateProperties properties : uploadRequest.projectsArrayList) {
            File projectDir = ProjectFiles.getProjectDir(context, properties.name);
            total += ProjectFiles.estimateCoverage(projectDir);
            if (total > creditBalance) {
                break;
            }
            availableImageCount += 1;
        }
        return availableImageCount;
    }

    // Stays on the last project once all of them have been uploaded
    public final int currentIndex() {
        int current = uploadState.uploadProgress.projectsUploadedCount;
        // With 3 projects and projectsUploadedCount at 3 this returns 2 rather than an index past
        // the end. It reads uploadProgress, so initProgress must have run.
        return current == uploadRequest.projectsArrayList.size() ? current - 1 : current;
    }

    /**
     * Sum of the estimated coverage of all selected projects; UPLOAD and CREDITS_BALANCE_INFO
     * compare it with the credit balance.
     */
    public final int totalRequiredCapacity() {
        int total = 0;
        for (ProjectStateProperties properties : uploadRequest.projectsArrayList) {
            total += ProjectFiles.estimateCoverage(ProjectFiles.getProjectDir(context, properties.name)
            );
        }
        return total;
    }

    public final void onUploadFailed(String msg, int code) {
        // Stops the current project's uploader before the failure is reported; without progress
        // there is no current uploader to stop.
        if (uploadState.uploadProgress != null) {
            app.upload2.ProjectUploader u = uploads.get(currentIndex());
            u.cancel(SharedCallbacks.RESULT_MAPPER);
        }
        // Depends on startUpload having set uploader, since its analytics client and context are
        // used to send the failure event once the licenses are loaded.
        ProjectUploader tracker = this.uploader;
        MixpanelEvents client = tracker.service;
        Context trackerContext = tracker.context;
        JSONObject properties = EventFactory.createEvent(client);
        LicenseManager.INSTANCE.loadLicenses(new UploadFailedEventCallback(client, properties, trackerContext, msg), trackerContext);

        boolean isUploadFailedOnAlreadyFailedProject = false;

        // Up to 5 consecutive failures on the same project are counted as repeated failures
        if (msg.equals(retryState.name) || retryState.name.equals("")) {
            if (retryState.index < 5) {
                retryState.index = retryState.index + 1;
                isUploadFailedOnAlreadyFailedProject = true;
            } else {
                retryState.index = 0;
            }
        } else {
            retryState.index = 0;
        }
        // Stored after the check, so the next failure is compared with this one.
        retryState.name = msg;

        // A 403 is posted with its own flags and never as a repeated failure; every other code
        // carries the repeat flag. Both results are posted on the main thread.
        if (code == HttpURLConnection.HTTP_FORBIDDEN) {
            new Handler(Looper.getMainLooper()).post(new PostResultRunnable(this, true, msg, code, false, false));
        } else {
            new Handler(Looper.getMainLooper()).post(new PostResultRunnable(this, false, msg, code, isUploadFailedOnAlreadyFailedProject, true));
        }
    }

    /**
     * Handles one dialog action. Every case ends with a state post at the bottom, even cases that
     * already posted.
     */
    public void onUploadAction(UploadAction action) {
        Logger.TREE.debug("UploadDialogAction: %s", action.name());
        switch (action) {
            case ORTHO:
                uploadState.isOrtho = !uploadState.isOrtho;
                break;
            case DSM:
                uploadState.isDsm = !uploadState.isDsm;
                break;
            // The retry flag is set first, so the check below calls initProgress only when there
            // is no progress at all and otherwise keeps the counts reached so far.
            case RETRY_AFTER_FAILURE:
                retryState.enabled = true;
                if (uploadState.uploadProgress != null) {
                    // With a single project, its uploader restarts from the image count already
                    // reached instead of from zero.
                    if (uploads.size() == 1) {
                        uploads.get(0).uploadState = uploadState.uploadProgress.imagesUploadedCount;
                    }
                    app.upload2.ProjectUploader u = uploads.get(currentIndex());
                    // Both the project uploader and its inner upload task must be un-cancelled, or
                    // the retried upload would stop again at once.
                    u.cancelled = false;
                    app.cloud.projects.ProjectUploader u1 = u.uploadTask;
                    if (u1 != null) {
                        u1.cancelled = false;
                    }
                }
                if (!retryState.enabled || uploadState.uploadProgress == null) {
                    initProgress();
                }
                continueUpload();
                break;
            case CLOUD_INFO:
                urlLiveData.setValue("https://support.pix4d.com/hc/articles/4406068525085");
                break;
            // Only shows information. When the required coverage exceeds the balance, the dialog
            // state depends on auto top-up and reports how many projects fit; otherwise every
            // project fits, so assets is passed as the fitting count.
            case CREDITS_BALANCE_INFO:
                int allowance = uploadRequest.uploadCloudPermissionData.creditBalanceData.creditBalance;
                int assets = uploadRequest.projectsArrayList.size();
                if (totalRequiredCapacity() > allowance) {
                    if (uploadRequest.uploadCloudPermissionData.isAutoTopUpEnabled) {
                        capacityErrorLiveData.setValue(new CreditsBalanceDialogData(
                                CreditsDialog.CreditsState.NO_CREDITS_WITH_AUTO_TOP_UP_INFO, allowance, assets, countFittingAssets()));
                    } else {
                        capacityErrorLiveData.setValue(new CreditsBalanceDialogData(
                                CreditsDialog.CreditsState.NO_CREDITS_INFO, allowance, assets, countFittingAssets()));
                    }
                } else {
                    capacityErrorLiveData.setValue(new CreditsBalanceDialogData(
                            CreditsDialog.CreditsState.CREDITS_CALCULATION_INFO, allowance, assets, assets));
                }
                break;
            // Starts the upload without the credit check that UPLOAD makes.
            case CREDITS_NOT_ENOUGH_UPLOAD_ANYWAY:
                uploadState.isUploading = true;
                startUpload();
                break;
            case CANCEL:
                cancelUpload();
                break;
            case SELECTING_NEW_DATASET:
                updateUploadLabel(true);
                break;
            case SELECTING_ASSIGN_TO_SITE:
                updateUploadLabel(false);
                break;
            // Ignored while the nearest site is still loading.
            case SELECTING_SITE:
                if (!uploadState.siteTabData.isLoadingNearestSite) {
                    siteLiveData.setValue(uploadState);
                    notifyStateChanged();
                }
                break;
            case SELECTING_SITE_LOCALIZATION:
                localizationLiveData.setValue(uploadState.jalneRaTabData.jalneRaSelected);
                notifyStateChanged();
                break;
            case SELECTING_OUTPUT_CRS:
                crsLiveData.setValue(uploadState.crsTabData.outputCrs);
                notifyStateChanged();
                break;
            // An unlimited allowance skips the credit check. Otherwise, when the required coverage
            // is above the balance, the missing-capacity dialog is shown with how many projects
            // would fit, and no upload starts.
            case UPLOAD:
                UploadCloudPermissionData data = uploadRequest.uploadCloudPermissionData;
                if (data.hasUnlimitedAllowance) {
                    uploadState.isUploading = true;
                    startUpload();
                } else {
                    int limit = data.creditBalanceData.creditBalance;
                    if (totalRequiredCapacity() > limit) {
                        capacityErrorLiveData.setValue(new CreditsBalanceDialogData(
                                CreditsDialog.CreditsState.MISSING_CAPACITY, limit, uploadRequest.projectsArrayList.size(), countFittingAssets()));
                    } else {
                        uploadState.isUploading = true;
                        startUpload();
                    }
                }
                break;
            default:
                break;
        }
        notifyStateChanged();
    }

    public final void startUpload() {
        // Created first, so cancelUpload and onUploadFailed can report analytics from here on.
        uploader = new ProjectUploader(context);
        uploadState.setFilesNumberDescription(context.getString(R.string.project_upload_uploading));
        uploadState.isUploading = true;
        notifyStateChanged();
        // A new uploader list replaces any earlier one, one entry per selected project with its
        // local JPG count and the organization in use.
        uploads = new ArrayList<>();
        OrganizationList.OrganizationData org = AppPreferences.INSTANCE.getOrganization(context);
        for (ProjectStateProperties entry : uploadRequest.projectsArrayList) {
            uploads.add(new app.upload2.ProjectUploader(entry.name,
                    ProjectFiles.countJpgs(context, entry.name), context, org));
        }
        PositionStats localization = uploadState.jalneRaTabData.jalneRaSelected;
        if (localization != null) {
            // Copy the site localization into every project and record it in the project metadata
            String folderName = localization.label;
            // The localization folder and its file are named by the selected localization's label.
            File localizationFile = GcpFiles.getJalneRaFile(context, folderName);
            if (folderName != null) {
                for (ProjectStateProperties entry : uploadRequest.projectsArrayList) {
                    File target = new File(ProjectFiles.getProjectDir(context, entry.name), folderName);
                    // An existing copy in a project folder is kept; a failed copy is only logged,
                    // and the metadata below is still written.
                    if (!target.exists()) {
                        try {
                            Files.copy(localizationFile.toPath(), target.toPath());
                        } catch (IOException e) {
                            Logger.TREE.exception(e);
                        }
                    }
                    ProjectMetadata metadata = new ProjectMetadata(context, entry.name);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("folder_name", localization.label);
                        object.put("name", localization.source);
                        object.put("rmse", localization.maxValue);
                        object.put("max_residual", localization.largestAbsValue());
                        AxisUnit axisUnit = localization.unit;
                        String unit;
                        // Maps the axis unit to the short unit text stored in metadata, for
                        // example FOOT_SURVEY_US to "ftUS"; each enum value has a case, and any
                        // value without one throws.
                        switch (axisUnit) {
                            case METER:
                                unit = "m";
                                break;
                            case FOOT_INTERNATIONAL:
                                unit = "ft";
                                break;
                            case FOOT_SURVEY_US:
                                unit = "ftUS";
                                break;
                            case DEGREE:
                                unit = "\u00b0";
                                break;
                            case UNKNOWN:
                                unit = "-";
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                        object.put("unit", unit);
                        // A JSON error skips the site_localization entry, but the metadata is
                        // still saved below.
                        metadata.metadata.put("site_localization", object);
                    } catch (JSONException e) {
                        Logger.TREE.exception(e);
                    }
                    Logger.TREE.debug("saveJalneRaData from upload activity: write to project metadata");
                    metadata.saveToFile();
                }
            }
        }
        // A single resumed project keeps its saved settings. Outputs and CRS are set only when the
        // project has no cloud id yet (-1), while the remote image count and the site are always
        // taken from the metadata.
        if (uploadState.isResuming && !isMultiple) {
            ProjectMetadata metadata = new ProjectMetadata(context, uploadRequest.projectsArrayList.get(0).name);
            if (metadata.getCloudId() == -1) {
                app.upload2.ProjectUploader up = uploads.get(0);
                up.description = OutputsJsonBuilder.createOutputsJson(uploadState.isDsm, uploadState.isOrtho, uploadState.crsTabData.outputCrs).toString();
                up.crsPair = uploadState.crsTabData.outputCrs;
            }
            uploads.get(0).uploadState = metadata.getRemoteImagesCount();
            uploads.get(0).rtkSettings = metadata.getSite();
        } else {
            // Starts as the output CRS from the dialog; it becomes null for good once a site
            // localization is found, and each uploader uses the value current at its turn.
            CrsPair crs = uploadState.crsTabData.outputCrs;
            for (app.upload2.ProjectUploader up : uploads) {
                PositionStats selected = uploadState.jalneRaTabData.jalneRaSelected;
                if (selected != null) {
                    // Points used for the site localization, listed after the points linked to them
                    ArrayList<String> pointNames = new ArrayList<>();
                    String folderName = selected.label;
                    ArrayList<GcpPoint> points = GcpFiles.getGcpPoints(context, folderName);
                    ArrayList<String> usedPointNames = new ArrayList<>();
                    for (GcpPoint point : points) {
                        String pointName = point.name;
                        // The record directory is created when missing before each point's record
                        // file is read.
                        if (!GcpFiles.getRecordDirectory(context, folderName).exists()) {
                            GcpFiles.getRecordDirectory(context, folderName).mkdir();
                        }
                        File metadataFile = GcpFiles.getRecordJsonFile(context, folderName, pointName);
                        FileStorage storage = new FileStorage();
                        boolean usedForJalneRa;
                        try {
                            // A record without the isUsedForJalneRa flag, or one that is not valid
                            // JSON, raises JSONException, and the point counts as unused.
                            usedForJalneRa = new JSONObject(storage.readFile(metadataFile)).getBoolean("isUsedForJalneRa");
                        } catch (JSONException e) {
                            Logger.TREE.error("GCPMetadata: unable to getUsedForSiteLocalisation");
                            usedForJalneRa = false;
                        }
                        if (usedForJalneRa) {
                            usedPointNames.add(pointName);
                            GcpPoint linked = GcpFiles.findLinkedPoint(context, folderName, point);
                            if (linked != null) {
                                pointNames.add(linked.name);
                            }
                        }
                    }
                    pointNames.addAll(usedPointNames);
                    try {
                        // The request body comes from the localization's comment JSON, which must
                        // hold a meta object; its name and point list are replaced before the body
                        // is kept as the uploader's cloud response.
                        JSONObject object = new JSONObject(selected.comment);
                        JSONObject jsonObject = object.getJSONObject("meta");
                        jsonObject.put("name", selected.source);
                        jsonObject.put("calibration_point_names", new JSONArray(pointNames));
                        object.put("meta", jsonObject);
                        up.cloudResponse = object;
                    } catch (JSONException e) {
                        Logger.TREE.exception(e);
                    }
                    crs = null;
                }
                up.description = OutputsJsonBuilder.createOutputsJson(uploadState.isDsm, uploadState.isOrtho, crs).toString();
                up.crsPair = crs;
                // A site is attached only when the user chose to assign the data to an existing
                // site, not for a new dataset.
                if (!uploadState.isNewDataset) {
                    up.rtkSettings = uploadState.siteTabData.selectedSite;
                }
            }
        }
        // A first upload builds progress from zero; after a retry, existing progress is kept so
        // the counts carry on.
        if (!retryState.enabled || uploadState.uploadProgress == null) {
            initProgress();
        }
        continueUpload();
    }

    /**
     * Starts cloud processing for the current project once its images are uploaded. The output
     * options come from the project's metadata, and the request goes out with authentication.
     */
    public final void triggerProcessing() {
        app.upload2.ProjectUploader u = uploads.get(currentIndex());
        Logger.Tree log = Logger.TREE;
        log.debug("Trigger processing for %s (%s)",
                u.projectName,
                u.remoteProjectId);
        app.cloud.projects.ProjectUploader t = u.uploadTask;
        if (t != null) {
            ArrayList<String> remoteImages = t.uploadedKeys;
            int remote;
            if (remoteImages != null) {
                remote = remoteImages.size();
            } else {
                // -1 marks that the upload task holds no list of uploaded keys; the value is only
                // logged.
                remote = -1;
            }
            log.debug("Local images=%d and remote images=%d",
                    t.totalImages, remote);
        }
        PreflightResult res = datasetStore.parseOutputOptions(
                new ProjectMetadata(context, uploadRequest.projectsArrayList.get(currentIndex()).name));
        if (uploadState.jalneRaTabData.jalneRaSelected != null) {
            // No output CRS is sent when a site localization is selected
            res.outputCrs = null;
        }
        // Built from the uploader's remote project id and the parsed options; its dsm, ortho and
        // crs fields make the outputs body.
        ProcessingPipeline t2 = new ProcessingPipeline(u.remoteProjectId, res, context);
        // Code 9 tells the shared callback that the response comes from the processing request.
        ActivityCallback callback = new ActivityCallback(this, 9);
        JSONObject outputs = OutputsJsonBuilder.createOutputsJson(t2.dsm, t2.ortho, t2.crs);
        ProcessingResponseListener responseListener = new ProcessingResponseListener(t2, callback);
        String projectId = t2.projectId;
        Context pipelineContext = t2.context;
        // The authenticated request posts the outputs JSON to the pipeline URL; responseListener
        // passes the reply to the callback.
        AuthManager.INSTANCE.enqueue(pipelineContext, new AuthJsonObjectRequest(outputs, t2.url, responseListener));
    }

    /**
     * Resumes a started upload through the UPLOAD action, so the credit check applies as for a new
     * one.
     */
    public final void resumeUpload() {
        onUploadAction(UploadAction.UPLOAD);
    }

    /** Data for the site list: the loaded sites, the selection and the project location. */
    public final SiteListData getSite() {
        SiteTabData siteTabData = uploadState.siteTabData;
        // Passes selectSite as the handler, so a choice made in the list comes back to this model.
        return new SiteListData(siteTabData.sitesList, siteTabData.selectedSite, uploadState.projectLocation, this::selectSite);
    }

    /** Selects a site from the site list and shows its localization. A null site is ignored. */
    public final void selectSite(Site site) {
        if (site != null) {
            uploadState.siteTabData.selectedSite = site;
            // The loading flag stays set until setLocalization runs, either at once for a site
            // with cached details or after the cloud request.
            uploadState.jalneRaTabData.isLoadingJalneRaFromCloudSite = true;
            notifyStateChanged();
            if (site.details == null) {
                loadSiteLocalizations(site);
            } else {
                setLocalization(site);
            }
        }
    }

    /**
     * Fetches the site localization of the given site from the cloud, then shows it. The site's
     * details stay null when the request fails.
     */
    public final void loadSiteLocalizations(final Site site) {
        String url = ProjectUrls.jalneRaUrl(site.uuid, true);
        OrganizationList.OrganizationData org = AppPreferences.INSTANCE.getOrganization(context);
        if (org != null) {
            // The owner filter is added only when an organization is selected.
            url += "?owner_uuid=" + org.uuid;
        }
        SiteUploadCallback callback = new SiteUploadCallback() {
            @Override
            public void onUploaded(boolean success, PositionStats details) {
                // Details are stored whatever the success flag, so a failed request leaves them
                // null. The display update is posted to the main thread because the callback may
                // run elsewhere.
                site.details = details;
                new Handler(Looper.getMainLooper()).post(() -> setLocalization(site));
            }

            // Nothing is done on completion; the display is updated only from onUploaded.
            @Override
            public void onUploadFinished(boolean success, int code, String message) {
            }
        };
        AuthManager.refreshAccessToken(context, new RequestCallbacks(url, new SiteUploadResponseCallback(callback)));
    }

    /**
     * Shows a site's localization in the tab and ends its loading state; a site without details
     * shows no localization.
     */
    public final void setLocalization(Site detail) {
        PositionStats stats = detail.details;
        if (null != stats) {
            // These two values are cleared on the site's own details object, so later readers of
            // the site see them cleared as well.
            stats.maxValue = null;
            stats.valuesByKey = null;
        }
        JalneRaTabData tabData = uploadState.jalneRaTabData;
        tabData.jalneRaForCloudSite = stats;
        tabData.isLoadingJalneRaFromCloudSite = false;
        notifyStateChanged();
    }

    /**
     * Records whether the upload makes a new dataset or goes to an existing site, and sets the
     * subtitle to match.
     */
    public final void updateUploadLabel(boolean created) {
        uploadState.isNewDataset = created;
        if (isMultiple) {
            // The project count picks the plural form and fills the text, so 3 projects read as a
            // count of 3.
            uploadState.setSubTitle(context.getResources().getQuantityString(
                    created ? R.plurals.project_upload_multi_as_new_dataset : R.plurals.project_upload_multi_as_site,
                    uploadRequest.projectsArrayList.size(), uploadRequest.projectsArrayList.size()));
        } else {
            // A single project's subtitle uses the name from its metadata.
            ProjectMetadata metadata = new ProjectMetadata(context, uploadRequest.projectsArrayList.get(0).name);
            uploadState.setSubTitle(context.getString(
                    created ? R.string.project_upload_as_new_dataset : R.string.project_upload_as_site, metadata.getName()));
        }
    }

    public final void notifyStateChanged() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // setValue may only be called on the main thread, so posting through a main-thread Handler
        // lets background callbacks call this; each post sends the same uploadState object.
        mainHandler.post(() -> stateLiveData.setValue(uploadState));
    }

    /**
     * Actions the dialog sends to onUploadAction; CLOUD_INFO opens a help page, and each other
     * value has its own case there.
     */
    public enum UploadAction {
        SELECTING_NEW_DATASET,
        SELECTING_ASSIGN_TO_SITE,
        DSM,
        ORTHO,
        CANCEL,
        UPLOAD,
        CLOUD_INFO,
        CREDITS_BALANCE_INFO,
        CREDITS_NOT_ENOUGH_UPLOAD_ANYWAY,
        SELECTING_SITE,
        SELECTING_SITE_LOCALIZATION,
        SELECTING_OUTPUT_CRS,
        RETRY_AFTER_FAILURE
    }
}
