/*
 * Reports a CREATE_GCP_COLLECTION analytics event once onLicensesFetched receives the license
 * list. It follows the same chain as the other callbacks in this package: the distinct id and
 * common fields are added using the caller's projectProperties and the createEvent result, then
 * duration data and the collection's creation details, and finally sendMessage is called with no
 * completion task.
 */
package analytics;

import static analytics.AnalyticsEvent.CREATE_GCP_COLLECTION;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import cloud.lorvovel.LicenseManager;
import com.gardelio.location.LocationSources.PositionSource;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateGcpCollectionCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final ResultStatus projectInfo;
    public final String collectionName;
    /**
     * Passed together with collectionName and the context to addGcpCollectionCreationParams.
     */
    public final PositionSource gcpSource;

    public CreateGcpCollectionCallback(MixpanelEvents service, JSONObject projectProperties, Context context, ResultStatus projectInfo, String collectionName, PositionSource gcpSource) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.projectInfo = projectInfo;
        this.collectionName = collectionName;
        this.gcpSource = gcpSource;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, CREATE_GCP_COLLECTION, context);
            service.addEventCommonParams(projectProperties, eventProperties, CREATE_GCP_COLLECTION, context);
            service.addDurationParams(eventProperties, projectInfo);
            service.addGcpCollectionCreationParams(eventProperties, collectionName, gcpSource, context);
            // No task is passed here; UiEventCallback is the only callback in this package that
            // passes a task to sendMessage.
            service.sendMessage(projectProperties, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            // A failure in any step above skips sendMessage; the exception is logged and not
            // rethrown.
            Logger2.logger.error(e);
        }
    }
}
