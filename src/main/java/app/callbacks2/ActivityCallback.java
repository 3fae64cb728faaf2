package app.callbacks2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.gardelio.activities.GCPCollectionsActivity;
import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.location.LocationSources;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;
import com.gardelio.views.OutputCrsTabsForGcpCollectionCreation;

import app.actions.ActionRequest;
import app.actions.CallbackRegistry;
import app.actions.CorrectionCallback;
import app.actions.DispatchRunnable;
import app.actions.ImpressionCallback;
import app.ar.ArFrameController;
import app.arsession.ArSession;
import app.calibration.VidocConnectionFragment;
import app.cloud.projects.ProjectState;
import app.cloud.projects.ProjectUploader;
import app.corrections.CorrectionRequest;
import app.crs.CrsInfo;
import app.dialog.MeasurementErrorDialog;
import app.dialogs.CrsSearchDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.NameInputDialog;
import app.dialogs.ProgressDialog;
import app.gcp.ui.GcpSyncDialog;
import app.gcp4.GcpFiles;
import app.gnss2.ConnectionManager;
import app.gnss2.GnssReading;
import app.messages.BannerMessage;
import app.messages.CardMessage;
import app.messages.ImageMessage;
import app.messages.MessageState;
import app.messages.ModalMessage;
import app.minimap.MiniMapFragment;
import app.prefs.AppPreferences;
import app.progress.ProgressTracker;
import app.project2.ProjectMetadata;
import app.ixtanix.IxtaNixFragment;
import app.storage2.ProjectFiles;
import app.ui.FragmentAction;
import app.upload.UploadController;
import app.uploaddialog.UploadProgress;
import app.vidoc.VidocConnector;
import breadcrumbs.EventRelay;
import devices.VidocState;
import functions.ActionListener;
import gcp.PointMeasurement;
import logging.Logger;
import protobuf.NetworkUtils;
import reporting.AnalyticsListener;
import scheduling.Scheduler;
import sync.SyncGuard.TaskCallable;
import tasks.ShowErrorTask;

import java.util.concurrent.Executor;

/**
 * The target is cast to whatever type each entry point expects; type selects behaviour only in
 * onResult.
 */
public final class ActivityCallback implements TaskCallable, AnalyticsListener, Continuation, ActionListener,
        VidocConnector.ConnectionListener, NameInputDialog.NameCallback, ConnectionManager.DataListener,
        MiniMap.ModeListener, ProjectUploader.TriggerCallback, ProgressTracker.ProgressListener,
        ArSession.StateListener, GcpSyncDialog.ResultListener, CrsSearchDialog.CrsSelectedListener {
    public final int type;
    public final Object target;

    public ActivityCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onResult(boolean enabled) {
        // Type 4 posts work to the collections activity's UI thread; every other type writes
        // enabled to the session's isTracking.
        switch (type) {
            case 4:
                {
                    Activity activity = (GCPCollectionsActivity) target;
                    activity.runOnUiThread(new ActivityTask(activity, 2));
                    return;
                }
            default:
                ((ArFrameController) target).session.isTracking = enabled;
                return;
        }
    }

    @Override
    public void onEvent(String name, Bundle params) {
        ((EventRelay) target).receiver.onEvent(name, params);
    }

    public void onData(GnssReading reading, PointMeasurement measurement) {
        GCPMeasurementActivity activity = (GCPMeasurementActivity) target;
        if (measurement != null) {
            // The note is cleared as soon as a measurement arrives, before the online or offline
            // path is chosen.
            AppPreferences.INSTANCE.putString(AppPreferences.MEASUREMENT_NOTE, "", activity);
            activity.progressOverlay.setVisibility(View.VISIBLE);
            activity.measurementStarted = true;
            // Offline, the measurement goes ahead only if RTK_VIDOC allows offline measuring;
            // online, it first goes through a correction request.
            if (!NetworkUtils.isConnected(activity)) {
                LocationSources.Source source = LocationSources.Source.RTK_VIDOC;
                if (activity.canMeasureOffline(source)) {
                    activity.startMeasurement(source, null, measurement, null);
                } else {
                    activity.showError(MeasurementErrorDialog.ErrorType.NO_INTERNET_CONNECTION);
                }
            } else {
                CorrectionRequest.create(activity, activity.locationSettings, LocationSources.Source.RTK_VIDOC, measurement)
                        .enqueue(new CorrectionCallback(activity, measurement));
            }
        } else {
            // A reading without a measurement is queued.
            activity.pendingReadings.add(reading);
        }
    }

    @Override
    public void onModeChanged(MiniMapRenderer.Mode mode) {
        MiniMap miniMap = (MiniMap) target;
        // A null mode maps to -1 and never switches the renderer. The null check skips the call
        // while no renderer exists.
        if ((mode == null ? -1 : MiniMapFragment.ModeMapping.MODE_CASES[mode.ordinal()]) == 1
                && miniMap.getRenderer() != null) {
            miniMap.getRenderer().setMode(MiniMapRenderer.Mode.MANIPULATION_MODE, MiniMap.ViewType.DETAILED_VIEW);
        }
    }

    @Override
    public void onNameEntered(boolean confirmed, String name) {
        GCPCreateActivity activity = (GCPCreateActivity) target;
        if (confirmed) {
            activity.collectionName = name;
            activity.collectionFile = GcpFiles.createCollectionFile(activity, activity.collectionFolder, name);
        } else {
            // Cancelling the name prompt closes the activity without creating a collection file.
            activity.finish();
        }
    }

    @Override
    public void onProgress(boolean done, int current, int total) {
        ((ProgressDialog) target).listener.onProgress(done, current, total);
    }

    @Override
    public void onConnectionResult(VidocState state, boolean connecting) {
        Fragment fragment = (IxtaNixFragment) target;
        // Nothing happens once the fragment is detached, since the dialogs need its context and
        // child fragment manager.
        if (fragment.isAdded() && fragment.getContext() != null && fragment.getActivity() != null) {
            if (connecting) {
                Dialog dialog = new LoadingDialog(fragment.getContext(), true);
                // Non-cancelable, so back presses and outside touches do not dismiss it.
                dialog.setCancelable(false);
                dialog.show();
            } else if (state.needsConnection) {
                DialogFragment dialogFragment = new VidocConnectionFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.show(fragment.getChildFragmentManager(), "VidocConnectionActivityDialog");
            } else {
                fragment.getActivity().runOnUiThread(new FragmentAction(fragment, 6));
            }
        }
    }

    @Override
    public void onCrsSelected(CrsInfo crs) {
        OutputCrsTabsForGcpCollectionCreation.TabHandler.LoadTask task =
                (OutputCrsTabsForGcpCollectionCreation.TabHandler.LoadTask) target;
        task.this$1.this$0.progressDialog.dismiss();
        OutputCrsTabsForGcpCollectionCreation creation = task.this$1.this$0;
        creation.selectedCrs = crs;
        // A null selection keeps any manual CRS; a real selection replaces it.
        if (crs != null) {
            creation.manualCrs = null;
        }
        creation.updateTabs();
        task.this$1.this$0.validateSelection();
    }

    public void onTriggerResult(boolean success, String message, int code) {
        UploadController controller = (UploadController) target;
        if (success) {
            Logger.ROOT.debug("Trigger processing success", new Object[0]);
            controller.processingId = controller.uploadState.progress.id;
            AppPreferences prefs = AppPreferences.INSTANCE;
            prefs.remove(AppPreferences.PENDING_TRIGGER, controller.context);
            ProjectMetadata metadata = new ProjectMetadata(controller.context, controller.getProjectName());
            metadata.setStatus(ProjectState.Status.PROCESSING);
            metadata.setFolder(ProjectFiles.getProjectFolder(controller.context, controller.getProjectName()));
            metadata.save();
            UploadProgress progress = controller.uploadState.progress;
            progress.inProgress = false;
            // The batch counter is raised and saved before the completion check. With totalBatches
            // 3, the third success meets it.
            progress.uploadedBatches++;
            controller.saveProgress(progress);
            controller.refreshViews();
            UploadProgress current = controller.uploadState.progress;
            // All batches are done once the uploaded count reaches the total
            if (current.uploadedBatches == controller.uploadState.progress.totalBatches) {
                int imageCount = controller.uploadState.progress.imageCount;
                Context context = controller.context;
                // Only uploads of more than 50 images raise the processing count; exactly 50 does
                // not.
                if (imageCount > 50) {
                    int processedCount = prefs.getInt(prefs.processingCountKey, context) + 1;
                    prefs.putInt(prefs.processingCountKey, processedCount, context);
                }
                // The finishing step runs on the main thread after a 1000 ms delay.
                new Handler(Looper.getMainLooper()).postDelayed(new androidx.emoji2.text.m_2(controller, 7), 1000L);
            } else {
                controller.uploadNextBatch();
            }
        } else if (++controller.retryCount <= 3) {
            controller.retryTrigger();
        } else if (message != null) {
            new Handler(Looper.getMainLooper()).post(new ShowErrorTask(controller, message, code));
        }
    }

    @Override
    public void run() {
        ActionRequest request = (ActionRequest) target;
        var manager = request.manager;
        MessageState message = request.state;
        // Suppressed messages log no impression, yet impression listeners below are still
        // dispatched.
        if (!message.options.suppressed) {
            manager.taskSource.getTask().addOnSuccessListener(manager.callbackExecutor, new ImpressionCallback(manager, message));
            boolean countsAsConversion;
            switch (message.messageType) {
                case CARD:
                    {
                        CardMessage card = (CardMessage) message;
                        boolean primaryMissing = !manager.hasAction(card.primaryAction);
                        boolean secondaryMissing = !manager.hasAction(card.secondaryAction);
                        // A card counts as a conversion only when neither action is present; the
                        // other types need their single action to be missing.
                        countsAsConversion = primaryMissing && secondaryMissing;
                        break;
                    }
                case MODAL:
                    countsAsConversion = !manager.hasAction(((ModalMessage) message).action);
                    break;
                case BANNER:
                    countsAsConversion = !manager.hasAction(((BannerMessage) message).action);
                    break;
                case IMAGE_ONLY:
                    countsAsConversion = !manager.hasAction(((ImageMessage) message).action);
                    break;
                default:
                    {
                        Log.e("FIAM.Headless", "Unable to determine if impression should be counted as conversion.");
                        countsAsConversion = false;
                        break;
                    }
            }
            manager.logEvent(message, "fiam_impression", countsAsConversion);
        }
        var registry = manager.cache;
        for (CallbackRegistry.ImpressionListener listener : registry.impressionListeners.values()) {
            Executor executor = registry.executor;
            executor.execute(new DispatchRunnable(listener, message, 0));
        }
    }

    @Override
    public Object then(Task task) {
        TaskCompletionSource source = (TaskCompletionSource) target;
        if (task.isSuccessful()) {
            // The trySet calls leave an already completed source unchanged instead of throwing.
            source.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            source.trySetException(task.getException());
        }
        return null;
    }

    @Override
    public Object call() {
        return ((Scheduler) target).reschedule();
    }
}
