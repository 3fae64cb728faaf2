package app.actions;

import android.content.Context;

import androidx.fragment.app.a1_2;
import com.amazonaws.regions.Region;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.views.OutputCrsTabsForGcpImport.CrsCallback;

import app.actions.ActivityCallbacks;
import app.callbacks.ForegroundLogger;
import app.callbacks2.FileActionCallback;
import app.cloud.projects.PhotoListFetcher;
import app.cloud.projects.S3CredentialsFetcher.S3CredentialsListener;
import app.core.MultiCallback;
import app.core.ThreadJsonAdapter;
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
import operators.FilterStep;
import operators.SingleAdapter;
import operators.ValueStep;
import plugins.Hooks;
import reactive.ResultListener;
import singles.ConstantValue;
import singles.ErrorHook;
import singles.FallbackStep;
import state.AppState;
import streams.ValueSource;
import support.FunctionUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public final class ChainedCallback implements ResultListener, Continuation, CoordinateTransformer.TransformCallback, S3CredentialsListener, UnitSelectionListener {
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
        if (accessKey != null) {
            ProjectUploader uploader2 = (ProjectUploader) this.first;
            ActivityCallbacks cb = (ActivityCallbacks) callback;
            cb.onUploadProgress(true, uploader2.uploadState, false, baseUrl, errorCode);
            if (!uploader.cancelled) {
                uploader.uploadTask = new app.cloud.projects.ProjectUploader(accessKey, secretKey, sessionToken, prefix, region, bucketName, uploader.projectName, uploader.remoteProjectId, uploader.mode, uploader.uploadState, uploader.context);
                MultiCallback mc_3 = new MultiCallback(cb, 4);
                ((app.cloud.projects.ProjectUploader) uploader.uploadTask).remainingFiles = ProjectFiles.listJpgNames(uploader.context, uploader.projectName);
                Collections.sort(((app.cloud.projects.ProjectUploader) uploader.uploadTask).remainingFiles);
                ((app.cloud.projects.ProjectUploader) uploader.uploadTask).uploadCount = ((app.cloud.projects.ProjectUploader) uploader.uploadTask).remainingFiles.size();
                new PhotoListFetcher(((app.cloud.projects.ProjectUploader) uploader.uploadTask).projectId, ((app.cloud.projects.ProjectUploader) uploader.uploadTask).context).fetchPhotos(new FileActionCallback((app.cloud.projects.ProjectUploader) uploader.uploadTask, mc_3));
                return;
            }
            return;
        }
        uploader.cancel((Callback2) callback);
    }

    @Override // ResultListener
    public Object apply(Object obj) {
        final PendingTask pendingTask = (PendingTask) this.first;
        final String str = (String) this.second;
        AppState appState = (AppState) obj;
        Objects.requireNonNull(pendingTask);
        if (appState.isFresh() || !str.equals("ON_FOREGROUND")) {
            return Hooks.wrap(new ValueStep<>(appState));
        }
        ValueSource source = pendingTask.store.observeState()
         .orElse(ValueSource.of(Schedulers.defaultInstance()))
         .transform(new StateTransformer(pendingTask.store, pendingTask.scheduler))
         .peek(new StateFilter(pendingTask.store, pendingTask.scheduler));
        Objects.requireNonNull(source);
        SingleAdapter adapter = new SingleAdapter<>(source);
        ForegroundLogger logger = ForegroundLogger.INSTANCE;
        ErrorHook withLogging = new ErrorHook<>(adapter, logger);
        Objects.requireNonNull(Boolean.FALSE, "value is null");
        FallbackStep withFallback = new FallbackStep<>(withLogging, new FunctionUtils.ConstantFunction<>(new ConstantValue<>(Boolean.FALSE)));
        FilterStep filtered = new FilterStep<>(withFallback, ThreadJsonAdapter.INSTANCE);
        return Hooks.wrap(filtered).transform(new a1_2(appState, 3));
    }

    @Override // CoordinateTransformer.TransformCallback
    public void onTransform(boolean success, double[] transformedArray) {
        GCPMeasurementActivity activity = (GCPMeasurementActivity) this.first;
        GcpMeasurement measurement = (GcpMeasurement) this.second;
        Objects.requireNonNull(activity);
        if (success) {
            activity.submitMeasurement(PositionSource.RTK_VIDOC, null, measurement, transformedArray);
        } else {
            activity.notifyMeasurementState(MeasurementErrorDialog.ErrorType.TRANSFORMATION_FAILED);
        }
    }

    public void onLoaded(AxisUnit unit) {
        CrsCallback callback = (CrsCallback) this.first;
        Context context = (Context) this.second;
        callback.outer.lengthUnit = unit;
        callback.outer.notifyStateChanged();
        callback.outer.activity.runOnUiThread(new TextUpdateRunnable(callback, unit, context));
        callback.outer.projectionDialog.dismiss();
    }

    @Override // Continuation
    public Object then(Task task) {
        com.google.firebase.remoteconfig.internal.b_2 handler = (com.google.firebase.remoteconfig.internal.b_2) this.first;
        Map map = (Map) this.second;
        return handler.b(task, 0L, map);
    }
}
