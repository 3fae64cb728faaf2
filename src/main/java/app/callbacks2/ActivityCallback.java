/*
 * Routes callbacks from several listener interfaces to one target object fixed at construction.
 * Each method casts target to the class that callback serves and then works on that object's
 * fields and methods, so an instance only works for the callbacks that match its target. The type
 * field is read only by onResult, where it picks between two kinds of target; every other method
 * ignores it.
 */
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

import app.actions.CrsPickerListener;
import app.ar.ArFrameController;
import app.background.ActivityTask;
import app.ar.ArSession;
import app.calibration.VidocConnectionFragment;
import app.cloud.projects.ProjectUploader;
import app.cloud.projects.ProjectsApi;
import app.crs2.CrsHelper;
import app.geo.CrsInfo;
import app.dialog.MeasurementErrorDialog;
import app.dialogs.DeferredAction;
import app.gnss2.ConnectionManager;
import app.gnss2.RtkLocation;
import app.ixtanix.IxtaNixFragment;
import app.dialogs.LoadingDialog;
import app.ui.FragmentAction;
import app.vidoc.VidocConnector;
import devices.VidocState;
import app.prefs.AppPreferences;
import app.project2.ProjectMetadata;
import app.uploaddialog.UploadProgress;
import gcp.GcpMeasurement;
import logging.Logger;
import protobuf.NetworkUtils;
import uploadscreen.UploadViewModel;


public final class ActivityCallback implements Continuation, ConnectionManager.DataListener, VidocConnector.ConnectionListener,
        MiniMap.CameraModeListener, ProjectUploader.TriggerCallback,
        ArSession.StateListener, ArSession.AvailabilityListener {
    /**
     * Read only in onResult: 4 means target is a GCPCollectionsActivity, and any other value means
     * an ArFrameController.
     */
    public final int type;
    /**
     * Never reassigned. Each callback casts it to the class it serves, so a mismatched target
     * throws ClassCastException at that call.
     */
    public final Object target;

    public ActivityCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onResult(boolean enabled) {
        switch (type) {
            case 4:
                {
                    // For type 4 the enabled flag is ignored, and ActivityTask(activity, 2) is
                    // posted to the activity's UI thread.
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
    public void onLoadingChanged(boolean loading) {
        // Type 10: the controller asks for VPS availability on each location until it is reported
        // available.
        ((ArFrameController) target).activeData.checkVpsAvailability = loading;
    }

    /**
     * A reading that comes without a measurement is only buffered. A non-null measurement starts
     * submission, and the network state picks the path.
     */
    public void onLocationReady(RtkLocation reading, GcpMeasurement measurement) {
        GCPMeasurementActivity activity = (GCPMeasurementActivity) target;
        if (measurement != null) {
            // The crash-detection mark is cleared as soon as a measurement arrives, before the
            // online or offline path is chosen.
            AppPreferences.INSTANCE.setStringPref(AppPreferences.crashDetection, "", activity);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.measurementCompleted = true;
            // Offline, the RTK_VIDOC source is submitted directly with no spatial reference if the
            // activity accepts it. Otherwise the no-internet error is shown and nothing is
            // submitted.
            if (!NetworkUtils.isConnected(activity)) {
                LocationSources.PositionSource source = LocationSources.PositionSource.RTK_VIDOC;
                if (activity.isValidSource(source)) {
                    activity.submitMeasurement(source, null, measurement, null);
                } else {
                    activity.notifyMeasurementState(MeasurementErrorDialog.ErrorType.NO_INTERNET_CONNECTION);
                }
            } else {
                // Online, the spatial reference is built asynchronously, and CrsPickerListener
                // carries the same measurement on once it is ready. This method returns before
                // that happens.
                CrsHelper.createSpatialReference(activity, activity.collectionSession, LocationSources.PositionSource.RTK_VIDOC, measurement)
                        .addListener(new CrsPickerListener(activity, measurement));
            }
        } else {
            activity.points.add(reading);
        }
    }

    @Override
    public void onCameraModeChanged(MiniMapRenderer.RendererMode mode) {
        MiniMap miniMap = (MiniMap) target;
        // Leaving manipulation (a quick release, see SwitchTouchListener) puts the detailed view
        // straight back into it. The null check skips the call while no renderer exists.
        if (mode == MiniMapRenderer.RendererMode.EXIT_MANIPULATION_MODE
                && miniMap.getRenderer() != null) {
            miniMap.getRenderer().applyMode(MiniMapRenderer.RendererMode.MANIPULATION_MODE, MiniMap.DisplayMode.DETAILED_VIEW);
        }
    }

    @Override
    public void onConnectionResult(VidocState state, boolean connecting) {
        Fragment fragment = (IxtaNixFragment) target;
        // A result that arrives after the fragment is detached, or before it has a context and an
        // activity, is dropped without any UI.
        if (fragment.isAdded() && fragment.getContext() != null && fragment.getActivity() != null) {
            if (connecting) {
                // While connecting, a loading dialog is shown that the user cannot cancel.
                Dialog dialog = new LoadingDialog(fragment.getContext(), true);
                dialog.setCancelable(false);
                dialog.show();
            } else if (state.needsConnection) {
                // When not connecting but the state needs a connection, the connection dialog is
                // shown through the child fragment manager under a fixed tag.
                DialogFragment dialogFragment = new VidocConnectionFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.show(fragment.getChildFragmentManager(), "VidocConnectionActivityDialog");
            } else {
                // In every other case FragmentAction(fragment, 6) runs on the UI thread.
                fragment.getActivity().runOnUiThread(new FragmentAction(fragment, 6));
            }
        }
    }

    public void onCrsSelected(CrsInfo crs) {
        OutputCrsTabsForGcpCollectionCreation.TabHandler.LoadTask task =
                (OutputCrsTabsForGcpCollectionCreation.TabHandler.LoadTask) target;
        // The progress dialog is dismissed first, so it closes whatever crs holds. A non-null crs
        // replaces the manual choice, while null leaves manualCrs as it was. The tabs are redrawn
        // before validateSelection checks the result.
        task.handler.owner.progressDialog.dismiss();
        OutputCrsTabsForGcpCollectionCreation creation = task.handler.owner;
        creation.selectedCrs = crs;
        if (crs != null) {
            creation.manualCrs = null;
        }
        creation.updateTabs();
        task.handler.owner.validateSelection();
    }

    /**
     * Success marks the current asset's project as PROCESSING on disk, then either finishes or
     * continues the upload. Failure raises failureCount before comparing it with 3. From a count
     * of 0, the first three failures retry triggerProcessing and the fourth hands message and code
     * to DeferredAction on the main thread. A null message then ends the call silently.
     */
    public void onTriggerResult(boolean success, String message, int code) {
        UploadViewModel controller = (UploadViewModel) target;
        if (success) {
            Logger.ROOT.debug("Trigger processing success", new Object[0]);
            AppPreferences prefs = AppPreferences.INSTANCE;
            ProjectMetadata metadata = new ProjectMetadata(controller.context, controller.currentAssetName());
            metadata.setProcessingState(ProjectsApi.ProjectState.PROCESSING);
            metadata.saveToFile();
            UploadProgress progress = controller.uploadState.uploadProgress;
            progress.isProcessing = false;
            // The project counter is raised before the completion check. With 3 projects, the
            // third success meets it. Images of finished projects stay counted for the next one.
            progress.projectsUploadedCount++;
            controller.pendingCount = progress.imagesUploadedCount;
            controller.updateProgressMessage(progress);
            UploadProgress current = controller.uploadState.uploadProgress;
            // All projects are done once the uploaded count reaches the total
            if (current.projectsUploadedCount == current.totalProjectsCount) {
                int imageCount = current.totalLocalImagesCount;
                Context context = controller.context;
                // Only a batch of more than 50 local images raises nbProjectUploaded: 51 images
                // count, 50 do not.
                if (imageCount > 50) {
                    prefs.incrementIntPref(AppPreferences.nbProjectUploaded, context);
                }
                controller.clearProgressNotification();
                // The finishing step (closing the upload dialog) runs on the main thread after a
                // 1000 ms delay.
                new Handler(Looper.getMainLooper()).postDelayed(() -> controller.finishLiveData.setValue(true), 1000L);
            } else {
                // Projects remain, so the next one is uploaded.
                controller.continueUpload();
            }
        } else if (++controller.failureCount <= 3) {
            controller.triggerProcessing();
        } else if (message != null) {
            // The error is posted rather than handled inline, so its handling runs on the main
            // thread.
            new Handler(Looper.getMainLooper()).post(new DeferredAction(controller, message, code));
        }
    }

    @Override
    public Object then(Task task) {
        TaskCompletionSource source = (TaskCompletionSource) target;
        if (task.isSuccessful()) {
            source.trySetResult(task.getResult());
        } else if (task.getException() != null) {
            source.trySetException(task.getException());
        }
        return null;
    }

}
