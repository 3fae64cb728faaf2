/*
 * Sends a GCP-related analytics event whose type the caller chooses, once onLicensesFetched
 * receives the license list. After the distinct id and common fields, it passes the project path
 * to addProjectAndCollectionNames, adds no duration or status data, and then calls sendMessage.
 */
package analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendGcpEventCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    /**
     * Passed to both addDistinctId and addEventCommonParams, so one class serves any event type
     * the caller supplies.
     */
    public final AnalyticsEvent eventType;
    public final Context context;
    public final String projectPath;

    public SendGcpEventCallback(MixpanelEvents service, JSONObject projectProperties, AnalyticsEvent eventType, Context context, String projectPath) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.eventType = eventType;
        this.context = context;
        this.projectPath = projectPath;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, eventType, context);
            service.addEventCommonParams(projectProperties, eventProperties, eventType, context);
            service.addProjectAndCollectionNames(eventProperties, projectPath, context);
            service.sendMessage(projectProperties, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            // On a caught failure the event is dropped, and only this log entry records it.
            Logger2.logger.error(e);
        }
    }

}
