/*
 * Reports an EXPORT_GCP_COLLECTION analytics event once the license list reaches
 * onLicensesFetched. The callback keeps the exported collection's name. After the shared
 * distinct-id, common and duration steps, it passes that name with the context to
 * addGcpCollectionExportParams and then calls sendMessage.
 */
package analytics;

import static analytics.AnalyticsEvent.EXPORT_GCP_COLLECTION;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExportGcpCollectionCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final ResultStatus projectInfo;
    /**
     * Passed unchanged to addGcpCollectionExportParams; no null or empty check is made here.
     */
    public final String collectionName;

    public ExportGcpCollectionCallback(MixpanelEvents service, JSONObject projectProperties, Context context, ResultStatus projectInfo, String collectionName) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.projectInfo = projectInfo;
        this.collectionName = collectionName;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, EXPORT_GCP_COLLECTION, context);
            service.addEventCommonParams(projectProperties, eventProperties, EXPORT_GCP_COLLECTION, context);
            // Duration is added before the export fields, the same order the other GCP callbacks
            // use.
            service.addDurationParams(eventProperties, projectInfo);
            service.addGcpCollectionExportParams(eventProperties, collectionName, context);
            service.sendMessage(projectProperties, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            // Logging is the only handling; the event is neither retried nor sent.
            Logger2.logger.error(e);
        }
    }
}
