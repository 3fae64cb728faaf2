/*
 * Routes three unrelated listener callbacks through one class that holds two untyped objects,
 * first and second. Each callback casts them to the pair of types it expects, so a
 * ClassCastException follows if the pair was built for a different callback. On credentials, it
 * reports progress, builds an upload task with a sorted JPG list and then fetches the remote photo
 * list. On a coordinate result, it submits or rejects a GCP measurement. On a chosen length unit,
 * it updates the CRS tab, refreshes its text on the UI thread and closes the dialog.
 */
package app.actions;

import android.content.Context;

import com.amazonaws.regions.Region;
import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.views.OutputCrsTabsForGcpImport;

import app.actions.ActivityCallbacks;
import app.callbacks2.FileActionCallback;
import app.cloud.projects.PhotoListFetcher;
import app.cloud.projects.S3CredentialsFetcher.S3CredentialsListener;
import app.core.MultiCallback;
import app.dialog.MeasurementErrorDialog;
import app.dialogs.MeasurementUnitDialog.UnitSelectionListener;
import app.ixtanix.TextUpdateRunnable;
import app.geo.AxisUnit;
import app.storage2.ProjectFiles;
import app.upload2.ProjectUploader;
import app.upload2.ProjectUploader.Callback2;
import com.gardelio.location.LocationSources.PositionSource;
import coordinates.CoordinateTransformer;
import gcp.GcpMeasurement;

import java.util.Collections;
import java.util.Objects;

public final class ChainedCallback implements CoordinateTransformer.ResultListener, S3CredentialsListener, UnitSelectionListener {
    /**
     * The callback that fires decides what these must hold: a ProjectUploader and a Callback2 for
     * credentials, a GCPMeasurementActivity and a GcpMeasurement for a transform result, or an
     * OutputCrsTabsForGcpImport and a Context for a unit.
     */
    public final Object first;
    public final Object second;

    public ChainedCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override // S3CredentialsListener
    public void onCredentials(String accessKey, String secretKey, String sessionToken, String prefix, Region region, String bucketName, String baseUrl, int errorCode) {
        ProjectUploader uploader = (ProjectUploader) this.first;
        Callback2 callback = (Callback2) this.second;
        // A non-null access key is the only case that goes on to build an upload task; a null key
        // falls through to the failure report below.
        if (accessKey != null) {
            ProjectUploader uploader2 = (ProjectUploader) this.first;
            ActivityCallbacks cb = (ActivityCallbacks) callback;
            // Progress is reported before the cancellation check, so a cancelled uploader still
            // receives this report but gets no new task.
            cb.onUploadProgress(true, uploader2.uploadState, false, baseUrl, errorCode);
            if (!uploader.cancelled) {
                uploader.uploadTask = new app.cloud.projects.ProjectUploader(accessKey, secretKey, sessionToken, prefix, region, bucketName, uploader.projectName, uploader.remoteProjectId, uploader.mode, uploader.uploadState, uploader.context);
                MultiCallback mc_3 = new MultiCallback(cb, 4);
                uploader.uploadTask.remainingFiles = ProjectFiles.listJpgNames(uploader.context, uploader.projectName);
                // Sorting leaves remainingFiles in name order, and totalImages is taken from its
                // size right here, so 12 local JPGs gives totalImages 12 before any remote list is
                // fetched.
                Collections.sort(uploader.uploadTask.remainingFiles);
                uploader.uploadTask.totalImages = uploader.uploadTask.remainingFiles.size();
                // The remote photo list is handled by a FileActionCallback bound to the new task,
                // which reports through a MultiCallback wrapping the activity callbacks.
                new PhotoListFetcher(uploader.uploadTask.projectId, uploader.uploadTask.context).fetchPhotos(new FileActionCallback(uploader.uploadTask, mc_3));
                return;
            }
            return;
        }
        // Without credentials nothing can be uploaded: the failure goes to the upload callback (a Callback2 is no ProgressListener for cancel).
        ((ActivityCallbacks) callback).onUploadProgress(false, uploader.mode, false, baseUrl, errorCode);
    }

    @Override // CoordinateTransformer.ResultListener
    public void onResult(boolean success, double[] transformedArray) {
        GCPMeasurementActivity activity = (GCPMeasurementActivity) this.first;
        GcpMeasurement measurement = (GcpMeasurement) this.second;
        Objects.requireNonNull(activity);
        // A failed transform only shows the error state; the measurement is submitted just when
        // success is true, tagged as an RTK_VIDOC position.
        if (success) {
            activity.submitMeasurement(PositionSource.RTK_VIDOC, null, measurement, transformedArray);
        } else {
            activity.notifyMeasurementState(MeasurementErrorDialog.ErrorType.TRANSFORMATION_FAILED);
        }
    }

    public void onLoaded(AxisUnit unit) {
        OutputCrsTabsForGcpImport callback = (OutputCrsTabsForGcpImport) this.first;
        Context context = (Context) this.second;
        callback.lengthUnit = unit;
        callback.notifyStateChanged();
        // Only the text refresh is posted to the activity's UI thread; the field update, state
        // notification and dialog dismissal run on the calling thread.
        callback.activity.runOnUiThread(new TextUpdateRunnable(callback, unit, context));
        callback.projectionDialog.dismiss();
    }
}
