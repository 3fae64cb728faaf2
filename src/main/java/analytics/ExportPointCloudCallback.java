/*
 * Reports an EXPORT_POINT_CLOUD analytics event when onLicensesFetched receives the license list.
 * Beyond the shared distinct-id and common steps, it adds project metadata from the path, status
 * and origin. It then writes the point cloud's size, format and login state as plain keys on the
 * properties object before calling sendMessage. Unlike the GCP callbacks, it adds no duration
 * data.
 */
package analytics;

import static analytics.AnalyticsEvent.EXPORT_POINT_CLOUD;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import analytics.AnalyticsStatusMapper.ProcessingStatus;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExportPointCloudCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final String projectPath;
    public final ResultStatus projectInfo;
    public final ProcessingStatus origin;
    public final String pointCloudFormat;
    /**
     * Written as a double under point_cloud_size; no unit conversion or rounding is applied here.
     */
    public final double pointCloudSize;
    public final boolean loggedIn;

    public ExportPointCloudCallback(MixpanelEvents service, JSONObject projectProperties, Context context,
                             String projectPath, ResultStatus projectInfo, ProcessingStatus origin,
                             String pointCloudFormat, double pointCloudSize, boolean loggedIn) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.projectPath = projectPath;
        this.projectInfo = projectInfo;
        this.origin = origin;
        this.pointCloudFormat = pointCloudFormat;
        this.pointCloudSize = pointCloudSize;
        this.loggedIn = loggedIn;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, EXPORT_POINT_CLOUD, context);
            service.addEventCommonParams(projectProperties, eventProperties, EXPORT_POINT_CLOUD, context);
            service.addProjectMetadata(eventProperties, projectPath, projectInfo, origin, context);

            // JSONObject.put(String, double) throws JSONException for NaN or infinite sizes, which
            // lands in the catch below and drops the whole event.
            eventProperties.put("point_cloud_size", pointCloudSize);
            // org.json's put removes the key when the value is null, so a null format leaves
            // point_cloud_format absent instead of failing.
            eventProperties.put("point_cloud_format", pointCloudFormat);
            eventProperties.put("logged_in", loggedIn);

            service.sendMessage(projectProperties, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            Logger2.logger.error(e);
        }
    }
}
