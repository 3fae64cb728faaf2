/*
 * Sends delete-GCP analytics for a primary mark and an optional secondary mark once the license
 * list arrives. Both messages share one event object whose identity, common, duration and
 * multi-selection fields are written first, so the secondary send repeats those fields along with
 * the second mark's details. A JSON or package-lookup failure is logged, and if it happens on the
 * first send the secondary mark is not reported.
 */
package analytics;

import logging.Logger2;

import app.actions.EventFactory;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.gcp2.GcpCollectionMetadata;

import cloud.lorvovel.LicenseManager;

import gcp.GcpPoint;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteGcpMultiEventCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents tracker;
    public final JSONObject params;
    public final Context context;
    public final ResultStatus status;
    /**
     * Written as is_deleted_from_multi_selection; the list-based delete callback writes true there
     * instead.
     */
    public final boolean deletedFromMultiSelection;
    public final GcpCollectionMetadata gcpCollection;
    public final GcpPoint primaryMark;
    public final GcpPoint secondaryMark;

    public DeleteGcpMultiEventCallback(MixpanelEvents tracker, JSONObject params, Context context, ResultStatus status, boolean deletedFromMultiSelection, GcpCollectionMetadata GcpCollection, GcpPoint primaryMark, GcpPoint secondaryMark) {
        this.tracker = tracker;
        this.params = params;
        this.context = context;
        this.status = status;
        this.deletedFromMultiSelection = deletedFromMultiSelection;
        this.gcpCollection = GcpCollection;
        this.primaryMark = primaryMark;
        this.secondaryMark = secondaryMark;
    }

    @Override
    public final void onLicensesFetched(List list) {
        MixpanelEvents tracker = this.tracker;
        JSONObject params = this.params;
        Context context = this.context;
        ResultStatus status = this.status;
        boolean deletedFromMultiSelection = this.deletedFromMultiSelection;
        GcpCollectionMetadata gcpCollection = this.gcpCollection;
        GcpPoint primaryMark = this.primaryMark;
        GcpPoint secondaryMark = this.secondaryMark;

       JSONObject obj = EventFactory.createEvent(tracker);

        try {
            AnalyticsEvent deleteGCPEvent = AnalyticsEvent.DELETE_GCP;
            tracker.addDistinctId(list, params, obj, deleteGCPEvent, context);
            tracker.addEventCommonParams(params, obj, deleteGCPEvent, context);
            tracker.addDurationParams(obj, status);
            obj.put("is_deleted_from_multi_selection", deletedFromMultiSelection);

            // The primary mark is sent unconditionally, so at least one message goes out unless an
            // exception occurs first.
            tracker.addGcpPointParams(obj, tracker.createGcpPoint(gcpCollection, primaryMark));
            tracker.sendMessage(params, obj, null, context);

            // A null secondary mark gives one message in total, a non-null one gives two.
            if (secondaryMark != null) {
                tracker.addGcpPointParams(obj, tracker.createGcpPoint(gcpCollection, secondaryMark));
                tracker.sendMessage(params, obj, null, context);
            }
        } catch (JSONException | PackageManager.NameNotFoundException ex) {
            Logger2.logger.error(ex);
        }
    }
}
