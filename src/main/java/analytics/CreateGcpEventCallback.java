/*
 * Sends one create-GCP analytics message per imported point once the license list arrives. The
 * constructor captures tracker, parameters, context, outcome and point list; onLicensesFetched
 * builds one event object, writes the identity, common and duration fields, then for each point
 * adds its details and sends. A JSON or package-lookup failure is logged and ends the run, so
 * points after the failing one are not sent.
 */
package analytics;

import logging.Logger2;

import app.actions.EventFactory;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import app.core.ThreadJsonAdapter;

import app.gcp2.GcpCollectionMetadata;

import app.gcp4.ImportedPoint;

import cloud.lorvovel.LicenseManager;

import gcp.GcpMetadata;

import gcp.GcpPoint;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateGcpEventCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents tracker;
    public final JSONObject params;
    public final Context context;
    public final ResultStatus status;
    public final ArrayList gcps;
    public final String projectId;
    public final boolean forceUpdate;

    public CreateGcpEventCallback(MixpanelEvents tracker, JSONObject params, Context context, ResultStatus status, ArrayList gcps, String projectId, boolean forceUpdate) {
        this.tracker = tracker;
        this.params = params;
        this.context = context;
        this.status = status;
        this.gcps = gcps;
        this.projectId = projectId;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final void onLicensesFetched(List list) {
        MixpanelEvents tracker = this.tracker;
        JSONObject params = this.params;
        Context context = this.context;
        ResultStatus status = this.status;
        ArrayList gcps = this.gcps;
        String projectId = this.projectId;
        boolean forceUpdate = this.forceUpdate;

        // A single object is created here and reused for every point, so each later message is
        // built on the fields that earlier iterations wrote.
        JSONObject obj = EventFactory.createEvent(tracker);

        try {
            AnalyticsEvent createGCPEvent = AnalyticsEvent.CREATE_GCP;
            tracker.addDistinctId(list, params, obj, createGCPEvent, context);
            tracker.addEventCommonParams(params, obj, createGCPEvent, context);
            tracker.addDurationParams(obj, status);

            // An empty list sends no message at all; each element must be an ImportedPoint or the
            // cast throws.
            for (Object gcpObj : gcps) {
                ImportedPoint importedPoint = (ImportedPoint) gcpObj;
                // Stored point data is read only for a successful creation; for any other status
                // the point is reported with null details.
                GcpPoint groundControlPoint = status == ResultStatus.SUCCESS ? new GcpMetadata(context, projectId, importedPoint.label).readGroundControlPoint() : null;
                GcpCollectionMetadata importedCollection = new GcpCollectionMetadata(context, null, projectId, ThreadJsonAdapter.alwaysRetry);
                tracker.addGcpPointParams(obj, tracker.createImportedGcpPoint(importedPoint.label, importedCollection, groundControlPoint, forceUpdate));
                tracker.sendMessage(params, obj, null, context);
            }
        } catch (JSONException | PackageManager.NameNotFoundException ex) {
            Logger2.logger.error(ex);
        }
    }
}
