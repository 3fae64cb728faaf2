package analytics;

import static analytics.AnalyticsEvent.SAVED_PROJECT;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import analytics.MixpanelEvents.DoneCallback;
import analytics.AnalyticsStatusMapper.ProcessingStatus;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records SAVED_PROJECT once licenses are fetched. The last step hands both JSON objects to
 * addProjectDeviceInfo, and this method itself makes no sendMessage call.
 */
public final class SaveProjectCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final String projectPath;
    public final ResultStatus projectInfo;
    public final ProcessingStatus origin;
    public final boolean calculationSaved;
    public final boolean calculationView;
    public final double latitude;
    public final double longitude;
    public final double altitude;
    /**
     * Holds the DoneCallback passed to the constructor as id. It is forwarded to
     * addProjectDeviceInfo in this position.
     */
    public final DoneCallback accuracy;

    public SaveProjectCallback(MixpanelEvents service, JSONObject projectProperties, Context context, String projectPath,
                        ResultStatus projectInfo, ProcessingStatus origin, boolean calculationSaved, boolean calculationView,
                        double latitude, double longitude, double altitude, DoneCallback id) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.projectPath = projectPath;
        this.projectInfo = projectInfo;
        this.origin = origin;
        this.calculationSaved = calculationSaved;
        this.calculationView = calculationView;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = id;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, SAVED_PROJECT, context);
            service.addEventCommonParams(projectProperties, eventProperties, SAVED_PROJECT, context);
            service.addProjectMetadata(eventProperties, projectPath, projectInfo, origin, context);
            // The argument order must match addProjectDeviceInfo's signature. Latitude, longitude
            // and altitude are all doubles, so swapping them still compiles.
            service.addProjectDeviceInfo(projectProperties, eventProperties, projectPath, calculationSaved, calculationView,
                    projectInfo, latitude, longitude, altitude, accuracy, context);
        }
        catch (JSONException e) {
            Logger2.logger.error(e);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger2.logger.error(e);
        }
    }
}
