package app.core;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;

import com.gardelio.activities.GCPSiteCalculationActivity;

import analytics.ResultStatus;
import app.callbacks.ShowGcpSiteDialogRunnable;
import app.jalnera.JalneRaRequest;
import app.callbacks2.UiTask;
import app.gcp2.GcpCollectionMetadata;
import app.dialog.JalneRaDialog;
import app.gcp4.CalculatedPoint;
import app.gcp4.GcpFiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * The meaning of owner and target depends on which callback runs. onResult casts them to the
 * activity and the request; apply casts them to b0_2 and g4.q_2. An instance built for one role
 * throws ClassCastException if invoked through the other.
 */
public final class SiteCalculationCallback implements b0_2.b_2, JalneRaRequest.JalneRaCallback {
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
                activity.wkt = wkt;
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
                activity.runOnUiThread(new UiTask(activity, 4));
                activity.refreshLayout();
                new GcpCollectionMetadata(activity, null, activity.collectionName, ThreadJsonAdapter.alwaysRetry).save();
                activity.finishWithStatus(ResultStatus.SUCCESS, false, GcpFiles.parseSummary(wkt, false));
            } else {
                // On failure no point is changed. The error dialog is posted to the UI thread
                // before finishing with FAILED.
                JalneRaDialog.ErrorType errorType = JalneRaDialog.ErrorType.API_FAILURE;
                activity.runOnUiThread(new ShowGcpSiteDialogRunnable(activity, errorType, errorCode, errorMessage));
                activity.finishWithStatus(ResultStatus.FAILED, false, null);
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        b0_2 eventDatabase = (b0_2) this.owner;
        g4.q_2 context = (g4.q_2) this.target;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        // The first query uses the context's own priority and the full limit from
        // eventDatabase.v.c().
        List<i_2> events = eventDatabase.x(database, context, eventDatabase.v.c());
        // Each other priority can only fill what is left of the limit. For example, with a limit
        // of 10 and 7 events already read, the next priority adds at most 3. The loop stops once
        // nothing remains.
        for (d4.d_2 priority : d4.d_2.values()) {
            if (priority != context.d()) {
                int remaining = eventDatabase.v.c() - ((ArrayList) events).size();
                if (remaining <= 0) {
                    break;
                }
                ((ArrayList) events).addAll(eventDatabase.x(database, context.e(priority), remaining));
            }
        }
        HashMap hashMap = new HashMap();
        StringBuilder sb = new StringBuilder();
        sb.append("event_id IN (");
        // Ids are joined with commas and no trailing comma. For example, ids 3, 5 and 8 give
        // "event_id IN (3,5,8)".
        for (int i = 0; i < ((ArrayList) events).size(); i++) {
            sb.append(events.get(i).b());
            if (i < ((ArrayList) events).size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        b0_2.C(database.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null), new MultiCallback(hashMap, 1));
        // Per the cast below, hashMap maps an event id to its set of metadata entries. The
        // iterator replaces matched events in place, keeping the list order. Events without
        // metadata are returned unchanged.
        ListIterator<i_2> listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            i_2 event = listIterator.next();
            if (hashMap.containsKey(event.b())) {
                g4.m_2.a_2 builder = event.a().j();
                for (b0_2.c_2 metadata : (Set<b0_2.c_2>) hashMap.get(event.b())) {
                    builder.a(metadata.a, metadata.b);
                }
                listIterator.set(new b_2(event.b(), event.c(), builder.b()));
            }
        }
        return events;
    }
}
