/*
 * Cancels a GCP load by closing the activity's progress dialog, if one is open, and always hiding
 * its UI overlay.
 */
package app.callbacks;

import com.gardelio.activities.GCPActivity;

import app.dialog3.LoadingGcpDialog;
import app.gcp.ui.PointsFilterPopup;

public final class GcpCancelHandler
        implements PointsFilterPopup.PointsFilterListener, LoadingGcpDialog.Cancellable {
    public final GCPActivity activity;

    public GcpCancelHandler(GCPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void cancel() {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
            // Clearing the field makes a repeated cancel skip the dismiss.
            this.activity.progressDialog = null;
        }

        this.activity.uiOverlay.hideOverlay();
    }
}
