package app.callbacks;

import com.gardelio.activities.GCPSiteCalculationActivity;

import analytics.ResultStatus;
import app.gcp.ui.ListenerHolder;
import app.gcp4.CalculatedPoint;
import app.gcp4.GcpFiles;

/**
 * Handles the keep-or-discard answer from the confirmation dialog of the site calculation.
 */
public final class SiteResultCallback implements ListenerHolder.Listener {
    public final GCPSiteCalculationActivity activity;
    public final int requestCode;

    public SiteResultCallback(GCPSiteCalculationActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onComplete(boolean keep) {
        GCPSiteCalculationActivity self = this.activity;
        int requestCode = this.requestCode;

        if (keep) {
            // Results are saved first. Then the metadata parsed from siteResponse is reported with
            // SUCCESS.
            self.saveResults(requestCode);

            ResultStatus status = ResultStatus.SUCCESS;

            self.finishWithStatus(status, true, GcpFiles.parseGcpMetadata(self.siteResponse, false));

            self.finish();
        } else {
            // Discard reports CANCELED without metadata and rewrites every point record. The activity
            // stays open.
            self.finishWithStatus(ResultStatus.CANCELED, true, null);

            for (CalculatedPoint point : self.gcpItems) {
                self.writeGcpMetadata(point);
            }
        }
    }
}
