package app.actions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.cloud.license.License;
import com.gardelio.views.OutputCrsTabsForGcpCollectionCreation;
import com.gardelio.views.OutputCrsView;
import urls.AccountUrls;
import analytics.MixpanelEvents;
import analytics.ResultStatus;
import analytics.UploadEvent;
import app.auth.AuthManager;
import app.auth.UserInfoCallback;
import crs.CrsSelection;
import app.dialogs.CrsSearchDialog;
import dialogs.DeferredAction;
import app.dialogs.OutputCrsDialog;
import app.disposables.Disposable;
import disposal.DisposedState;
import emitters.CreateSource;
import events.EventListener;
import app.storage2.ProjectFiles;
import functions.Mapper;
import app.gnss2.ConnectionObserver;
import app.callbacks.GcpLoginResultHandler;
import cloud.lorvovel.LicenseManager;
import payloads.Payload;
import payloads.PayloadSink;
import processing.PayloadHandler;
import processing.PayloadOrigin;
import reactive.SuccessEmitter;
import app.upload.UploadSummary;
import app.uploaddialog.UploadDialogState;
import app.uploaddialog.UploadProgress;
import app.upload2.ProjectUploader;
import uploadui.UploadViewModel;

import java.util.List;
import java.util.Objects;

/**
 * A single holder for many callback interfaces. Each method casts target to the type it expects,
 * so target decides which callbacks can be used.
 */
public final class ActivityCallbacks implements OnSuccessListener, Mapper, Tracker.Callback, AuthManager.LoginCallback,
        ConnectionObserver.ResultCallback, LicenseManager.LicenseListCallback,
        OutputCrsTabsForGcpCollectionCreation.ToggleListener, OutputCrsView.CrsCallback, ProjectUploader.Callback2,
        CrsSearchDialog.SearchListener, EventListener.Subscriber {
    public final Object target;

    public ActivityCallbacks(Object target) {
        this.target = target;
    }

    @Override
    public void onLoginResult(boolean loggedIn) {
        GCPActivity gCPActivity = (GCPActivity) this.target;
        int i = GCPActivity.UNSET_VALUE;
        Objects.requireNonNull(gCPActivity);
        // Every login result starts a new timer and replaces any earlier one.
        gCPActivity.localizationManager = new MixpanelEvents();
        gCPActivity.localizationManager.startTimer();
        // On success, the access token is refreshed and the current user is requested. On failure,
        // localization export is recorded as failed.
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
    public Object apply(Object obj) {
        ProjectStateStore projectStateStore = (ProjectStateStore) this.target;
        CounterTable counterTable = (CounterTable) obj;
        // StateCacheAction runs only after the remote write completes, so a failed write never
        // runs it.
        return projectStateStore.remoteSource.write(counterTable).doOnComplete(new StateCacheAction(projectStateStore, counterTable));
    }

    @Override
    public void onCrsEnabled(boolean enabled, CrsSelection crsSelection) {
        OutputCrsDialog outputCrsDialog = (OutputCrsDialog) this.target;
        if (enabled) {
            outputCrsDialog.doneButton.setAlpha(1.0f);
            outputCrsDialog.doneButton.setEnabled(true);
            return;
        }
        // Done is dimmed to half opacity and disabled while no CRS is enabled.
        outputCrsDialog.doneButton.setAlpha(0.5f);
        outputCrsDialog.doneButton.setEnabled(false);
    }

    @Override
    public void onToggle(Boolean bool) {
        GCPCreateActivity gCPCreateActivity = (GCPCreateActivity) this.target;
        int i = GCPCreateActivity.defaultFlag;
        Objects.requireNonNull(gCPCreateActivity);
        // Both branches reapply the current configuration after changing the laser visibility.
        if (bool.booleanValue()) {
            gCPCreateActivity.globalPointView.setLaserVisible(true);
            gCPCreateActivity.onConfigurationChanged(gCPCreateActivity.getResources().getConfiguration());
            return;
        }
        gCPCreateActivity.globalPointView.setLaserVisible(false);
        gCPCreateActivity.onConfigurationChanged(gCPCreateActivity.getResources().getConfiguration());
    }

    @Override
    public void onLicensesFetched(List list) {
        LicenseManager.LicenseStatusCallback licenseStatusCallback = (LicenseManager.LicenseStatusCallback) this.target;
        LicenseManager licenseManager = LicenseManager.instance;
        boolean canUpload = false;
        // A null or empty list reports neither upload nor export rights and passes the list
        // through unchanged, even when it is null.
        if (list == null || list.size() == 0) {
            licenseStatusCallback.onLicensesLoaded(false, false, list);
            return;
        }
        boolean canExport = false;
        // A right is granted if any one license has it. The loop checks every license.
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

    public void onPayload(byte[] bytes) {
        PayloadSink payloadSink = (PayloadSink) this.target;
        // The sink must be a PayloadHandler. The parsed payload is handed on with the default
        // origin.
        Payload payload = Payload.parse(bytes);
        ((PayloadHandler) payloadSink).handle(payload, PayloadOrigin.DEFAULT);
    }

    @Override
    public void onSuccess(Object obj) {
        CreateSource.Emitter emitter = (CreateSource.Emitter) (SuccessEmitter) this.target;
        Object current = emitter.get();
        DisposedState disposed = DisposedState.DISPOSED;
        // Emits at most once. The first call swaps in DISPOSED, and later calls see it and skip
        // delivery.
        if (current != disposed) {
            Disposable previous = (Disposable) emitter.getAndSet(disposed);
            if (previous != disposed) {
                try {
                    // A null value reaches downstream as a NullPointerException instead of a
                    // value.
                    if (obj == null) {
                        emitter.downstream.onError(new NullPointerException("onSuccess called with null. Null values are generally not allowed in 2.x operators and sources."));
                    } else {
                        emitter.downstream.onSuccess(obj);
                    }
                } finally {
                    // The previous resource is disposed even if downstream throws.
                    if (previous != null) {
                        previous.dispose();
                    }
                }
            }
        }
        // release runs on every call, including calls that emit nothing.
        emitter.release();
    }

    public void onUploadProgress(boolean success, int uploadedCount, boolean finished, String message, int code) {
        UploadViewModel uploadViewModel = (UploadViewModel) this.target;
        Objects.requireNonNull(uploadViewModel);
        if (success) {
            UploadSummary uploadSummary = uploadViewModel.datasetStore;
            UploadDialogState uploadDialogState = uploadViewModel.uploadState;
            Objects.requireNonNull(uploadSummary);
            UploadProgress uploadProgress = uploadDialogState.uploadProgress;
            Objects.requireNonNull(uploadProgress);
            // Progress reports are ignored once every project counts as uploaded.
            if (!(uploadProgress.projectsUploadedCount == uploadDialogState.uploadProgress.totalProjectsCount)) {
                UploadProgress uploadProgress2 = uploadViewModel.uploadState.uploadProgress;
                // The image count is the earlier pending total plus this report. For example, 12
                // pending and 3 uploaded show 15.
                uploadProgress2.imagesUploadedCount = uploadViewModel.pendingCount + uploadedCount;
                uploadViewModel.updateProgressMessage(uploadProgress2);
                uploadViewModel.notifyStateChanged();
                if (finished) {
                    uploadViewModel.uploader.logUploadEvent(ResultStatus.SUCCESS, UploadEvent.ProcessingStatus.FINISHED_UPLOADING,
                            uploadViewModel.currentIndex(), uploadViewModel.uploadState, uploadViewModel.uploadRequest,
                            ProjectFiles.estimateCoverage(ProjectFiles.getProjectDir(uploadViewModel.context, uploadViewModel.currentAssetName())),
                            uploadViewModel.uploads);
                    UploadProgress uploadProgress3 = uploadViewModel.uploadState.uploadProgress;
                    uploadProgress3.isProcessing = true;
                    uploadViewModel.updateProgressMessage(uploadProgress3);
                    uploadViewModel.notifyStateChanged();
                    // The failure count is reset before processing is triggered.
                    uploadViewModel.failureCount = 0;
                    uploadViewModel.triggerProcessing();
                }
            }
        } else {
            // Failures are posted to the main looper instead of being handled on the calling
            // thread.
            new Handler(Looper.getMainLooper()).post(new DeferredAction(uploadViewModel, message, code));
        }
    }
}
