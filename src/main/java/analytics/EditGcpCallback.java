/*
 * Reports an EDIT_GCP analytics event when onLicensesFetched is called with the license list. The
 * stored GcpEditParameters are handed to addGcpDetails after the distinct id, common fields and
 * duration data have been added. The assembled objects then go to sendMessage.
 */
package analytics;

import static analytics.AnalyticsEvent.EDIT_GCP;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditGcpCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final ResultStatus projectInfo;
    /**
     * Its fields are public and mutable, so any change the caller makes before this callback runs
     * is what gets passed to addGcpDetails.
     */
    public final GcpEditParameters gcpParameters;

    public EditGcpCallback(MixpanelEvents service, JSONObject projectProperties, Context context, ResultStatus projectInfo, GcpEditParameters gcpParameters) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.projectInfo = projectInfo;
        this.gcpParameters = gcpParameters;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, EDIT_GCP, context);
            service.addEventCommonParams(projectProperties, eventProperties, EDIT_GCP, context);
            service.addDurationParams(eventProperties, projectInfo);
            service.addGcpDetails(eventProperties, gcpParameters);
            service.sendMessage(projectProperties, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            // Only the two checked failures are caught; runtime exceptions are not handled here
            // and propagate to whoever calls onLicensesFetched.
            Logger2.logger.error(e);
        }
    }
}
