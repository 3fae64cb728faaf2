/*
 * Handles a SAVED_PROJECT analytics event when onLicensesFetched receives the license list. It
 * adds the distinct id, common fields and project metadata. As its final step, it hands the event
 * object, properties, minimap flags, durations, retag count and the onDone callback to
 * addProjectDeviceInfo. Unlike the other callbacks here, it never calls sendMessage itself, so any
 * sending and any use of onDone happen inside addProjectDeviceInfo.
 */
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

public final class SaveProjectCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final String projectPath;
    public final ResultStatus projectInfo;
    public final ProcessingStatus origin;
    public final boolean minimapShown;
    public final boolean minimapExtended;
    public final double durationSeconds;
    public final double pointCloudDurationSeconds;
    /**
     * Stored and forwarded as a double, like the two durations beside it.
     */
    public final double retagImagesCount;
    /**
     * Only passed into addProjectDeviceInfo; this class never invokes it, so it is not called from
     * here when an exception is caught below.
     */
    public final DoneCallback onDone;

    public SaveProjectCallback(MixpanelEvents service, JSONObject projectProperties, Context context, String projectPath,
                        ResultStatus projectInfo, ProcessingStatus origin, boolean minimapShown, boolean minimapExtended,
                        double durationSeconds, double pointCloudDurationSeconds, double retagImagesCount, DoneCallback onDone) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.projectPath = projectPath;
        this.projectInfo = projectInfo;
        this.origin = origin;
        this.minimapShown = minimapShown;
        this.minimapExtended = minimapExtended;
        this.durationSeconds = durationSeconds;
        this.pointCloudDurationSeconds = pointCloudDurationSeconds;
        this.retagImagesCount = retagImagesCount;
        this.onDone = onDone;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, SAVED_PROJECT, context);
            service.addEventCommonParams(projectProperties, eventProperties, SAVED_PROJECT, context);
            service.addProjectMetadata(eventProperties, projectPath, projectInfo, origin, context);
            // The argument order must match addProjectDeviceInfo's signature. The three durations
            // and counts are all doubles, so swapping them still compiles.
            service.addProjectDeviceInfo(projectProperties, eventProperties, projectPath, minimapShown, minimapExtended,
                    projectInfo, durationSeconds, pointCloudDurationSeconds, retagImagesCount, onDone, context);
        }
        catch (JSONException e) {
            // Both catch blocks only log. A failure in an earlier step means addProjectDeviceInfo
            // is never reached and onDone is never handed on.
            Logger2.logger.error(e);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger2.logger.error(e);
        }
    }
}
