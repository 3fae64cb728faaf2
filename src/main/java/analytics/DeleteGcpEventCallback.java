/*
 * Sends one delete-GCP analytics message per point in a list when the license list arrives.
 * Identity, common and duration fields are written once into a single event object, the
 * multi-selection flag is set to true, and each point then adds its fields and triggers a send. A
 * JSON or package-lookup failure is logged and stops the remaining points.
 */
package analytics;

import logging.Logger2;

import app.actions.EventFactory;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import app.gcp2.GcpCollectionMetadata;

import cloud.lorvovel.LicenseManager;

import gcp.GcpPoint;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteGcpEventCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents tracker;
    public final JSONObject params;
    public final Context context;
    public final ResultStatus status;
    public final ArrayList gcps;
    public final GcpCollectionMetadata gcpCollection;

    public DeleteGcpEventCallback(MixpanelEvents tracker, JSONObject params, Context context, ResultStatus status, ArrayList gcps, GcpCollectionMetadata gcpCollection) {
        this.tracker = tracker;
        this.params = params;
        this.context = context;
        this.status = status;
        this.gcps = gcps;
        this.gcpCollection = gcpCollection;
    }

    @Override
    public final void onLicensesFetched(List list) {
        MixpanelEvents tracker = this.tracker;
        JSONObject params = this.params;
        Context context = this.context;
        ResultStatus status = this.status;
        ArrayList gcps = this.gcps;
        GcpCollectionMetadata gcpCollection = this.gcpCollection;

       JSONObject obj = EventFactory.createEvent(tracker);

        try {
            AnalyticsEvent deleteGCPEvent = AnalyticsEvent.DELETE_GCP;
            tracker.addDistinctId(list, params, obj, deleteGCPEvent, context);
            tracker.addEventCommonParams(params, obj, deleteGCPEvent, context);
            tracker.addDurationParams(obj, status);
            // Set to true unconditionally, whereas the one-or-two-mark variant receives this flag
            // from its caller.
            obj.put("is_deleted_from_multi_selection", true);

            // Each element must be a GcpPoint; an empty list sends no message, and the same event
            // object carries over from one send to the next.
            for (Object gcp : gcps) {
                tracker.addGcpPointParams(obj, tracker.createGcpPoint(gcpCollection, (GcpPoint) gcp));
                tracker.sendMessage(params, obj, null, context);
            }
        } catch (JSONException | PackageManager.NameNotFoundException ex) {
            Logger2.logger.error(ex);
        }
    }
}
