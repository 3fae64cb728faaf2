/*
 * Sends one delete-collection analytics message when the license list arrives, using the tracker,
 * parameters, context, outcome, collection and selection index captured by the constructor.
 * Identity, common fields, duration by outcome and collection details go into one event object in
 * that order before it is sent; a JSON or package-lookup failure is logged instead of propagated.
 */
package analytics;

import logging.Logger2;

import app.actions.EventFactory;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.gcp2.GcpCollectionMetadata;

import cloud.lorvovel.LicenseManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteGcpCollectionEventCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents tracker;
    public final JSONObject params;
    public final Context context;
    public final ResultStatus status;
    public final GcpCollectionMetadata gcpCollection;
    /**
     * Handed unchanged to the tracker together with the collection when the collection fields are
     * written.
     */
    public final int selectionIndex;

    public DeleteGcpCollectionEventCallback(MixpanelEvents tracker, JSONObject params, Context context, ResultStatus status, GcpCollectionMetadata GcpCollection, int selectionIndex) {
        this.tracker = tracker;
        this.params = params;
        this.context = context;
        this.status = status;
        this.gcpCollection = GcpCollection;
        this.selectionIndex = selectionIndex;
    }

    @Override
    public final void onLicensesFetched(List list) {
        MixpanelEvents tracker = this.tracker;
        JSONObject params = this.params;
        Context context = this.context;
        ResultStatus status = this.status;
        GcpCollectionMetadata gcpCollection = this.gcpCollection;
        int selectionIndex = this.selectionIndex;

        JSONObject obj = EventFactory.createEvent(tracker);

        try {
            AnalyticsEvent deleteGCPCollectionEvent = AnalyticsEvent.DELETE_GCP_COLLECTION;
            tracker.addDistinctId(list, params, obj, deleteGCPCollectionEvent, context);
            tracker.addEventCommonParams(params, obj, deleteGCPCollectionEvent, context);
            // The outcome captured at construction is passed here, so a canceled or failed
            // deletion still produces this same event with a different status.
            tracker.addDurationParams(obj, status);
            tracker.addGcpCollectionParams(obj, gcpCollection, selectionIndex);
            tracker.sendMessage(params, obj, null, context);
        } catch (JSONException | PackageManager.NameNotFoundException ex) {
            Logger2.logger.error(ex);
        }
    }
}
