/*
 * Reports an UPLOAD_PROJECT analytics event when onLicensesFetched receives the license list. All
 * upload data comes from one MixpanelUploadParameters object. Its project name feeds the project
 * metadata and the marking lookup. Its login flag decides whether upload details or a
 * not-logged-in reason are added, and the finished properties then go to sendMessage.
 */
package analytics;

import static analytics.AnalyticsEvent.UPLOAD_PROJECT;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadProjectCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final MixpanelUploadParameters uploadParams;

    public UploadProjectCallback(MixpanelEvents service, JSONObject projectProperties, Context context,
                          MixpanelUploadParameters uploadParams) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.uploadParams = uploadParams;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, UPLOAD_PROJECT, context);
            service.addEventCommonParams(projectProperties, eventProperties, UPLOAD_PROJECT, context);
            // projectName is passed where the other callbacks pass the project path, followed by
            // the user status and the project status.
            service.addProjectMetadata(eventProperties,
                    uploadParams.projectName, uploadParams.userStatus, uploadParams.projectStatus, context);

            eventProperties.put("logged_in", uploadParams.loggedIn);
            eventProperties.put("multi_project_upload", uploadParams.multiUpload);
            // Logged-out uploads get reason "not logged in" instead of upload details; logged_in
            // is written in both cases, so the two can be told apart.
            if (uploadParams.loggedIn) {
                service.addUploadParams(eventProperties, uploadParams);
            } else {
                eventProperties.put("reason", "not logged in");
            }
            // A null result skips only the marking fields; the event is still sent.
            final MarkingParameters markingParameters = MarkingParameters.loadFromProject(context, uploadParams.projectName);
            if (markingParameters != null) {
                markingParameters.addToJson(eventProperties);
            }

            service.sendMessage(projectProperties, eventProperties, null, context);
        }
        catch (JSONException e) {
            Logger2.logger.error(e);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger2.logger.error(e);
        }
    }
}
