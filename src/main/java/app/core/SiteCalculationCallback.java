package app.core;

import android.app.Dialog;

import com.gardelio.activities.GCPSiteCalculationActivity;
import com.gardelio.activities.MapUpdateRunnable;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import analytics.ResultStatus;
import app.callbacks.ShowGcpSiteDialogRunnable;
import app.jalnera.JalneRaRequest;
import app.gcp2.GcpCollectionMetadata;
import app.dialog.JalneRaDialog;
import app.gcp4.CalculatedPoint;
import app.gcp4.GcpFiles;

import java.util.ArrayList;

/**
 * The meaning of owner and target depends on which callback runs. onResult casts them to the
 * activity and the request; apply casts them to SQLiteEventStore and TransportContext. An instance built for one role
 * throws ClassCastException if invoked through the other.
 */
public final class SiteCalculationCallback implements JalneRaRequest.JalneRaCallback {
    public final Object owner; // activity for onResult, event store for apply
    public final Object target; // request for onResult, transport context for apply

    public SiteCalculationCallback(Object obj, Object obj2) {
        this.owner = obj;
        this.target = obj2;
    }

    @Override
    public void onResult(boolean success, String wkt, int errorCode, String errorMessage) {
        GCPSiteCalculationActivity activity = (GCPSiteCalculationActivity) this.owner;
        JalneRaRequest request = (JalneRaRequest) this.target;
        Dialog progressDialog = activity.progressDialog;
        // The progress dialog acts as a once-only guard. It is cleared right after dismissing, so
        // a later result finds it null and is ignored.
        if (progressDialog != null) {
            progressDialog.dismiss();
            activity.progressDialog = null;
            if (success) {
                request.requestBody.toString();
                activity.siteResponse = wkt;
                ArrayList<CalculatedPoint> gcpItems = activity.gcpItems;
                String wkt2 = GcpFiles.parseWkt2(wkt);
                Double rmse = GcpFiles.parseRmse(wkt);
                ArrayList residuals = GcpFiles.parseResiduals(wkt);
                // residuals are indexed over the selected points only
                int index = 0;
                // For example, with points A (selected), B (unselected) and C (selected), A gets
                // residual 0 and C gets residual 1. B has its results cleared and its rmse set to
                // -1.0.
                for (CalculatedPoint point : gcpItems) {
                    if (point.selected) {
                        point.wkt2 = wkt2;
                        point.residuals = GcpFiles.getResidual(residuals, index);
                        point.rmse = rmse;
                        index++;
                        continue;
                    }
                    point.wkt2 = null;
                    point.residuals = null;
                    point.rmse = -1.0;
                }
                // The UI is updated, the collection metadata saved and the activity finished, in
                // that order, all with the same parsed wkt.
                activity.isCalculating.set(true);
                activity.runOnUiThread(new MapUpdateRunnable(activity));
                activity.refreshLayout();
                new GcpCollectionMetadata(activity, null, activity.gcpCollection, ThreadJsonAdapter.alwaysRetry).incrementGeneratedWktCount();
                activity.finishWithStatus(ResultStatus.SUCCESS, false, GcpFiles.parseSummary(wkt, false));
            } else {
                // On failure no point is changed. The error dialog is posted to the UI thread
                // before finishing with FAILED.
                JalneRaDialog.FailureType errorType = JalneRaDialog.FailureType.API_FAILURE;
                activity.runOnUiThread(new ShowGcpSiteDialogRunnable(activity, errorType, errorCode, errorMessage));
                activity.finishWithStatus(ResultStatus.FAILED, false, null);
            }
        }
    }

    public Object apply(Object obj) {
        SQLiteEventStore eventDatabase = (SQLiteEventStore) this.owner;
        TransportContext context = (TransportContext) this.target;
        // The batch query and its metadata join run inside the library, which opens its own
        // transaction, so the database handed in is not used here.
        return eventDatabase.loadBatch(context);
    }
}
