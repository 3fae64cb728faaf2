package app.actions;

import android.content.Context;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.location.LocationSources.PositionSource;
import com.gardelio.views.OutputCrsTabsForGcpImport;

import java.util.List;

import analytics.ResultStatus;
import app.callbacks.CaptureTask;
import app.callbacks.MeasurementTimer;
import app.dialog2.LicenseRequiredDialog;
import app.dialogs.AxesOrientationDialog;
import app.textfield.endicon.DeferredAction;
import cloud.lorvovel.ContextHolder;
import cloud.lorvovel.LicenseManager;
import cloud.lorvovel.TrialManager;
import coordinates.CoordinateTransformer;
import gcp.GcpMeasurement;

/**
 * Callback that keeps the two objects it was made with; the callback that runs tells what they
 * are:
 * onLicensesLoaded: GCPActivity and the user info (site localization export after login);
 * onResult(boolean, double[]): MeasurementTimer or GCPMeasurementActivity and the GcpMeasurement
 * (cloud transform of the measurement);
 * onAxesOrientationSelected: OutputCrsTabsForGcpImport and its context;
 * onResult(boolean): TrialManager and its TrialResultCallback (trial start request answered).
 */
public final class CrsPickerListener implements LicenseManager.LicenseStatusCallback, CoordinateTransformer.ResultListener,
        AxesOrientationDialog.AxesSearchListener, ContextHolder.BooleanCallback {
    public final Object first;
    public final Object second;

    public CrsPickerListener(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /** Licences loaded for the WKT export: the export goes on only with an export right. */
    @Override
    public void onLicensesLoaded(boolean canUpload, boolean canExport, List licenses) {
        GCPActivity activity = (GCPActivity) this.first;
        if (canExport) {
            activity.runOnUiThread(new DeferredAction(activity, 2));
            return;
        }
        activity.runOnUiThread(() -> {
            new LicenseRequiredDialog(activity, LicenseRequiredDialog.LicenseDialogType.EXPORT).show();
            activity.exportJalneRa(ResultStatus.NO_VALID_LICENCE);
        });
    }

    /** Transform of a measurement: submitted with the transformed point, or reported as failed. */
    @Override
    public void onResult(boolean success, double[] transformedArray) {
        // The averaging timer measures with the device GPS and submits its collected points, as
        // it does when no transform is needed; otherwise the reading came from the RTK receiver.
        boolean fromTimer = this.first instanceof MeasurementTimer;
        GCPMeasurementActivity activity = fromTimer
                ? ((MeasurementTimer) this.first).activity
                : (GCPMeasurementActivity) this.first;
        GcpMeasurement measurement = (GcpMeasurement) this.second;
        if (success) {
            if (fromTimer) {
                activity.submitMeasurement(PositionSource.GPS, activity.measurementData.points, measurement, transformedArray);
            } else {
                activity.submitMeasurement(PositionSource.RTK_VIDOC, null, measurement, transformedArray);
            }
        } else {
            activity.notifyMeasurementState(app.dialog.MeasurementErrorDialog.ErrorType.TRANSFORMATION_FAILED);
        }
    }

    /** Axis order picked in the dialog opened by the import tabs (as ChainedCallback.onLoaded for the unit). */
    public void onAxesOrientationSelected(AxesOrientationDialog.AxesOrientation axesOrientation) {
        OutputCrsTabsForGcpImport tabs = (OutputCrsTabsForGcpImport) this.first;
        tabs.axisOrder = axesOrientation;
        tabs.notifyStateChanged();
        tabs.activity.runOnUiThread(new CaptureTask(tabs, axesOrientation, 7));
        tabs.crsDialog.dismiss();
    }

    /** Trial start request answered: a started trial reloads the licences, else none is available. */
    @Override
    public void onResult(boolean started) {
        TrialManager manager = (TrialManager) this.first;
        TrialManager.TrialResultCallback callback = (TrialManager.TrialResultCallback) this.second;
        if (started) {
            manager.loadLicensesWhenLoggedIn(callback);
        } else {
            manager.onCheckFailed(callback);
        }
    }
}
