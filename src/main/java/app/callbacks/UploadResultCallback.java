/*
 * Receives the result of a localized point request for a GCP import and carries the import's
 * inputs, captured at construction, into the next step. On success it continues with
 * calculatePointCrs on the UI thread, starting at index 0 with the returned points; on failure it
 * hides the overlay and shows an API_FAILURE error with the returned code and message.
 */
package app.callbacks;

import com.gardelio.activities.GCPActivity;

import app.crs2.CrsPair;
import app.dialogs.AxesOrientationDialog;
import app.geo.AxisUnit;
import app.jalnera.LocalizedPointRequest;
import app.dialog.JalneRaDialog;

import java.util.ArrayList;

public final class UploadResultCallback implements LocalizedPointRequest.LocalizedPointCallback {
    public final GCPActivity activity;
    public final ArrayList items;
    public final CrsPair crsHolder;
    public final AxesOrientationDialog.AxesOrientation tabHolder;
    public final AxisUnit listener;
    public final boolean flag;

    @Override
    public final void onResult(boolean success, ArrayList points, int code, String message) {
        GCPActivity self = this.activity;

        // The fields are copied into locals, and these are what the posted lambda captures.
        ArrayList items2 = this.items;
        CrsPair crsHolder2 = this.crsHolder;
        AxesOrientationDialog.AxesOrientation tabHolder2 = this.tabHolder;
        AxisUnit listener2 = this.listener;
        final boolean flag2 = this.flag;

        if (success) {
            self.runOnUiThread(() -> self.calculatePointCrs(
                items2,
                0,
                crsHolder2,
                tabHolder2,
                listener2,
                flag2,
                points
            ));

            return;
        }

        // Failure path: a task is posted to the UI thread first, then the error is shown.
        // The overlay raised when the import started is lifted before the error is shown.
        self.runOnUiThread(() -> self.uiOverlay.hideOverlay());

        JalneRaDialog.FailureType mode = JalneRaDialog.FailureType.API_FAILURE;

        // showErrorMessage is called on the thread that delivered the result, not inside the
        // posted task.
        self.showErrorMessage(mode, code, message);
    }

    public UploadResultCallback(GCPActivity activity, ArrayList items, CrsPair crsHolder, AxesOrientationDialog.AxesOrientation tabHolder, AxisUnit listener, boolean flag) {
        this.activity = activity;
        this.items = items;
        this.crsHolder = crsHolder;
        this.tabHolder = tabHolder;
        this.listener = listener;
        this.flag = flag;
    }
}
