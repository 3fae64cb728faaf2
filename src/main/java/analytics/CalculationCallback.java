/*
 * Builds and sends one analytics event for a calculation once a license list is handed to
 * onLicensesFetched. The six constructor arguments are stored in final fields and read only in
 * that method. That method passes them, in a fixed order, to MixpanelEvents helpers that fill an
 * event object and a separate property object, then hands both objects to sendMessage.
 */
package analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;
import app.site.PositionStats;

import org.json.JSONException;
import org.json.JSONObject;

public final class CalculationCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    /**
     * The caller chooses this value, so one callback class can report different event types; most
     * callbacks in this package import a fixed constant instead.
     */
    public final AnalyticsEvent eventType;
    public final Context context;
    public final ResultStatus projectInfo;
    public final String projectPath;
    /**
     * Passed with the context and project path to addGcpCollectionStats, the same call
     * JalneRaCallback makes.
     */
    public final PositionStats calculation;

    public CalculationCallback(MixpanelEvents service, AnalyticsEvent eventType, Context context, ResultStatus projectInfo, String projectPath, PositionStats calculation) {
        this.service = service;
        this.eventType = eventType;
        this.context = context;
        this.projectInfo = projectInfo;
        this.projectPath = projectPath;
        this.calculation = calculation;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        // This uses the same split as JalneRaCallback: the createEvent result is the
        // event, and the properties start empty.
        JSONObject event = EventFactory.createEvent(service), eventProperties = new JSONObject();
        try {
            service.addDistinctId(licensesInfo, event, eventProperties, eventType, context);
            service.addEventCommonParams(event, eventProperties, eventType, context);
            service.addDurationParams(eventProperties, projectInfo);
            service.addGcpCollectionStats(eventProperties, context, projectPath, calculation);
            // Sending is the last step inside the try, so if any helper above throws, nothing is
            // sent and the failure is only logged.
            service.sendMessage(event, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            Logger2.logger.error(e);
        }
    }
}
