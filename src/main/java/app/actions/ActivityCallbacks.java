/*
 * Adapts one target object to many listener interfaces: every callback casts the stored target to
 * the one type it serves and forwards the event to it, so an instance only works for the callbacks
 * that match its target, and any other call fails with ClassCastException. The callbacks share no
 * state beyond that target, and each works directly on its target's own fields and methods.
 */
package app.actions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.gms.tasks.OnSuccessListener;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.cloud.license.License;
import com.gardelio.views.OutputCrsTabsForGcpCollectionCreation;
import com.gardelio.views.OutputCrsView;
import urls.AccountUrls;
import analytics.MixpanelEvents;
import analytics.ResultStatus;
import analytics.AnalyticsStatusMapper;
import app.auth.AuthManager;
import app.auth.UserInfoClient.UserInfoCallback;
import app.crs2.CrsPair;
import app.dialogs.CrsSearchDialog;
import app.dialogs.DeferredAction;
import app.dialogs.OutputCrsDialog;
import app.storage2.ProjectFiles;
import app.gnss2.ConnectionObserver;
import app.callbacks.GcpLoginResultHandler;
import cloud.lorvovel.LicenseManager;
import app.upload.UploadSummary;
import app.uploaddialog.UploadDialogState;
import app.uploaddialog.UploadProgress;
import app.upload2.ProjectUploader;
import io.reactivex.MaybeEmitter;
import uploadscreen.UploadViewModel;

import java.util.List;
import java.util.Objects;

public final class ActivityCallbacks implements OnSuccessListener, AuthManager.LoginCallback,
        ConnectionObserver.ResultCallback, LicenseManager.LicenseListCallback,
        OutputCrsTabsForGcpCollectionCreation.ToggleListener, OutputCrsView.ImportExportFragment, ProjectUploader.Callback2,
        CrsSearchDialog.SearchListener {
    /**
     * Receiver of every callback; its runtime type decides which of the methods below may be
     * called.
     */
    public final Object target;

    public ActivityCallbacks(Object target) {
        this.target = target;
    }

    /**
     * Starts timing on a fresh events object; on login it then refreshes the access token with a
     * callback that fetches current-user info and hands it to a GcpLoginResultHandler, and without
     * login it reports a FAILED status at once.
     */
    @Override
    public void onFinished(boolean loggedIn) {
        GCPActivity gCPActivity = (GCPActivity) this.target;
        int i = GCPActivity.UNSET_VALUE;
        Objects.requireNonNull(gCPActivity);
        // Replacing the events object before startTimer makes the timing start at this callback,
        // whatever object was there before.
        gCPActivity.localizationManager = new MixpanelEvents();
        gCPActivity.localizationManager.startTimer();
        if (loggedIn) {
            String url = AccountUrls.CURRENT_USER_URL;
            GcpLoginResultHandler gcpLoginResultHandler = new GcpLoginResultHandler(gCPActivity);
            UserInfoCallback userInfoCallback = new UserInfoCallback(gcpLoginResultHandler);
            AuthManager.INSTANCE.refreshAccessToken(gCPActivity, new RequestCallbacks(url, userInfoCallback));
            return;
        }
        gCPActivity.exportJalneRa(ResultStatus.FAILED);
    }

    @Override
    public void onOutputReady(boolean ready) {
        // Readiness of the CRS tabs of the add-GCP-collection dialog gates its create button; the
        // selected tab decides whether the collection is a site localization.
        app.dialogs.AddGcpCollectionDialog dialog = (app.dialogs.AddGcpCollectionDialog) this.target;
        dialog.outputReady = ready;
        dialog.submitting = dialog.crsTabs.siteLocalizationSelected;
        // Both dialog fields are set first so updateCreateState reads the new readiness and tab
        // choice.
        dialog.updateCreateState();
    }

    /**
     * Enabled restores full opacity on the done button; disabled dims it to half and blocks taps.
     * The CRS selection argument is not read.
     */
    @Override
    public void onChanged(boolean enabled, CrsPair crsSelection) {
        OutputCrsDialog outputCrsDialog = (OutputCrsDialog) this.target;
        if (enabled) {
            outputCrsDialog.doneButton.setAlpha(1.0f);
            outputCrsDialog.doneButton.setEnabled(true);
            return;
        }
        outputCrsDialog.doneButton.setAlpha(0.5f);
        outputCrsDialog.doneButton.setEnabled(false);
    }

    /**
     * Shows or hides the laser on the global point view, then passes the current configuration to
     * onConfigurationChanged in both branches; a null Boolean fails on unboxing.
     */
    @Override
    public void onResult(Boolean bool) {
        GCPCreateActivity gCPCreateActivity = (GCPCreateActivity) this.target;
        int i = GCPCreateActivity.defaultFlag;
        Objects.requireNonNull(gCPCreateActivity);
        if (bool.booleanValue()) {
            gCPCreateActivity.globalPointView.setLaserVisible(true);
            gCPCreateActivity.onConfigurationChanged(gCPCreateActivity.getResources().getConfiguration());
            return;
        }
        gCPCreateActivity.globalPointView.setLaserVisible(false);
        gCPCreateActivity.onConfigurationChanged(gCPCreateActivity.getResources().getConfiguration());
    }

    /**
     * Reduces the license list to two flags, each true if at least one license grants it. For
     * example, one upload-only and one export-only license give (true, true); a null or empty list
     * gives (false, false).
     */
    @Override
    public void onLicensesFetched(List list) {
        LicenseManager.LicenseStatusCallback licenseStatusCallback = (LicenseManager.LicenseStatusCallback) this.target;
        LicenseManager licenseManager = LicenseManager.instance;
        boolean canUpload = false;
        if (list == null || list.size() == 0) {
            licenseStatusCallback.onLicensesLoaded(false, false, list);
            return;
        }
        boolean canExport = false;
        // The loop does not stop early, since a later license may still grant the other flag.
        for (License license : (List<License>) list) {
            if (license.canUpload()) {
                canUpload = true;
            }
            if (license.canExport()) {
                canExport = true;
            }
        }
        licenseStatusCallback.onLicensesLoaded(canUpload, canExport, list);
    }

    /**
     * Each payload becomes one data event sent on the transport.
     */
    public void onPayload(byte[] bytes) {
        // The sink's Payload.parse/handle were the Firebase transport's own; its public send is used.
        Transport<byte[]> transport = (Transport<byte[]>) this.target;
        transport.send(Event.ofData(bytes));
    }

    @Override
    public void onSuccess(Object obj) {
        // The inlined emitter internals were RxJava's MaybeEmitter.onSuccess/onComplete; its public API is called.
        MaybeEmitter emitter = (MaybeEmitter) this.target;
        emitter.onSuccess(obj);
        emitter.onComplete();
    }

    /**
     * On success, adds this report's uploaded image count to the view model's pending count,
     * refreshes the progress message and notifies observers; on the finishing report it also
     * submits the upload as FINISHED_UPLOADING with a coverage estimate for the current asset's
     * project folder, switches progress to processing, resets the failure count and starts
     * processing.
     */
    public void onUploadProgress(boolean success, int uploadedCount, boolean finished, String message, int code) {
        UploadViewModel uploadViewModel = (UploadViewModel) this.target;
        Objects.requireNonNull(uploadViewModel);
        if (success) {
            UploadSummary uploadSummary = uploadViewModel.datasetStore;
            UploadDialogState uploadDialogState = uploadViewModel.uploadState;
            Objects.requireNonNull(uploadSummary);
            UploadProgress uploadProgress = uploadDialogState.uploadProgress;
            Objects.requireNonNull(uploadProgress);
            // Once every project counts as uploaded, further success reports change nothing.
            if (!(uploadProgress.projectsUploadedCount == uploadDialogState.uploadProgress.totalProjectsCount)) {
                UploadProgress uploadProgress2 = uploadViewModel.uploadState.uploadProgress;
                // Example: pendingCount 40 and uploadedCount 12 set imagesUploadedCount to 52.
                uploadProgress2.imagesUploadedCount = uploadViewModel.pendingCount + uploadedCount;
                uploadViewModel.updateProgressMessage(uploadProgress2);
                uploadViewModel.notifyStateChanged();
                if (finished) {
                    uploadViewModel.uploader.submitUpload(ResultStatus.SUCCESS, AnalyticsStatusMapper.ProcessingStatus.FINISHED_UPLOADING,
                            uploadViewModel.currentIndex(), uploadViewModel.uploadState, uploadViewModel.uploadRequest,
                            ProjectFiles.estimateCoverage(ProjectFiles.getProjectDir(uploadViewModel.context, uploadViewModel.currentAssetName())),
                            uploadViewModel.uploads);
                    UploadProgress uploadProgress3 = uploadViewModel.uploadState.uploadProgress;
                    uploadProgress3.isProcessing = true;
                    uploadViewModel.updateProgressMessage(uploadProgress3);
                    uploadViewModel.notifyStateChanged();
                    // Reset to zero before processing starts, so processing begins with no
                    // failures counted from the upload.
                    uploadViewModel.failureCount = 0;
                    uploadViewModel.triggerProcessing();
                }
            }
        } else {
            // Failures are posted to the main looper, so the DeferredAction with the message and
            // code runs on the main thread even when this callback arrives on another thread.
            new Handler(Looper.getMainLooper()).post(new DeferredAction(uploadViewModel, message, code));
        }
    }
}
