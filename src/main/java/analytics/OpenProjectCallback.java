/*
 * Reports a PROJECT_OPEN analytics event when onLicensesFetched receives the license list. After
 * the shared distinct-id, common and project-metadata steps, it reads ProjectMetadata for the
 * path. From it, it adds whether the project is a demo and, when present, its cloud id, then calls
 * sendMessage.
 */
package analytics;

import static analytics.AnalyticsEvent.PROJECT_OPEN;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import analytics.AnalyticsStatusMapper.ProcessingStatus;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;
import app.project2.ProjectMetadata;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenProjectCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final String projectPath;
    public final ResultStatus projectInfo;
    public final ProcessingStatus origin;

    public OpenProjectCallback(MixpanelEvents service, JSONObject projectProperties, Context context, String projectPath, ResultStatus projectInfo, ProcessingStatus origin) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.projectPath = projectPath;
        this.projectInfo = projectInfo;
        this.origin = origin;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, PROJECT_OPEN, context);
            service.addEventCommonParams(projectProperties, eventProperties, PROJECT_OPEN, context);
            service.addProjectMetadata(eventProperties, projectPath, projectInfo, origin, context);

            // Created when the callback runs from projectPath, so the values describe the project
            // at send time.
            final ProjectMetadata projectMetadata = new ProjectMetadata(context, projectPath);
            final int cloudId = projectMetadata.getCloudId();
            eventProperties.put("demo_project", projectMetadata.isDemo());
            // -1 is treated as no cloud id, so the key is omitted: 42 gives cloud_id 42, while -1
            // adds no cloud_id key at all.
            if (cloudId != -1) {
                eventProperties.put("cloud_id", cloudId);
            }

            service.sendMessage(projectProperties, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            // Only the checked JSON and package failures are caught; in those cases the event is
            // dropped.
            Logger2.logger.error(e);
        }
    }
}
