/*
 * Reports an EXPORT_PROJECT analytics event when onLicensesFetched gets the license list. After
 * the distinct id and common fields, it adds project metadata and export details built from the
 * project path, the status and the image flag. It then merges any marking parameters stored with
 * the project before calling sendMessage.
 */
package analytics;

import static analytics.AnalyticsEvent.EXPORT_PROJECT;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import analytics.AnalyticsStatusMapper.ProcessingStatus;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExportProjectCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final String projectPath;
    public final ResultStatus projectInfo;
    public final ProcessingStatus origin;
    /**
     * Forwarded only to addExportParams; this class does not read it otherwise.
     */
    public final boolean includeImages;

    public ExportProjectCallback(MixpanelEvents service, JSONObject projectProperties, Context context,
                         String projectPath, ResultStatus projectInfo, ProcessingStatus origin, boolean includeImages) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.projectPath = projectPath;
        this.projectInfo = projectInfo;
        this.origin = origin;
        this.includeImages = includeImages;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, EXPORT_PROJECT, context);
            service.addEventCommonParams(projectProperties, eventProperties, EXPORT_PROJECT, context);
            service.addProjectMetadata(eventProperties, projectPath, projectInfo, origin, context);
            service.addExportParams(eventProperties, projectPath, projectInfo, includeImages, context);

            // Loaded when the callback runs, not when it was constructed, so it reflects the
            // project's state at send time.
            final MarkingParameters markingParameters = MarkingParameters.loadFromProject(context, projectPath);
            // When loadFromProject returns null, the marking fields are skipped and the event is
            // still sent.
            if (markingParameters != null) {
                markingParameters.addToJson(eventProperties);
            }

            service.sendMessage(projectProperties, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            Logger2.logger.error(e);
        }
    }
}
