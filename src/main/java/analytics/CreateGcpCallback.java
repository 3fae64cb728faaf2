/*
 * Reports a CREATE_GCP analytics event when the license list is delivered to onLicensesFetched.
 * The caller's projectProperties object is passed as the event and the createEvent result as the
 * properties. Distinct id, common fields, duration data and the GCP point parameters are added in
 * that order before both objects go to sendMessage.
 */
package analytics;

import static analytics.AnalyticsEvent.CREATE_GCP;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateGcpCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final ResultStatus projectInfo;
    /**
     * Handed unchanged to addGcpPointParams after the duration step.
     */
    public final GcpParameters createGcpParameters;

    public CreateGcpCallback(MixpanelEvents service, JSONObject projectProperties, Context context, ResultStatus projectInfo, GcpParameters createGcpParameters) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.projectInfo = projectInfo;
        this.createGcpParameters = createGcpParameters;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, CREATE_GCP, context);
            service.addEventCommonParams(projectProperties, eventProperties, CREATE_GCP, context);
            service.addDurationParams(eventProperties, projectInfo);
            service.addGcpPointParams(eventProperties, createGcpParameters);
            service.sendMessage(projectProperties, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            // Only JSON and package-lookup failures are caught; either one skips sendMessage, so
            // the event is dropped rather than sent partly filled.
            Logger2.logger.error(e);
        }
    }
}
