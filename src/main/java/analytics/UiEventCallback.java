/*
 * Reports a UI analytics event when onLicensesFetched receives the license list, recording a user
 * action and a screen. After the distinct id and common fields, it writes the two getValue results
 * under "type" and "context". It then calls sendMessage with the stored task.
 */
package analytics;

import static analytics.AnalyticsEvent.UI;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import analytics.MixpanelEvents.RunnableTask;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class UiEventCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    public final UserAction type;
    public final AppScreen contextType;
    /**
     * The only task in this package passed straight to sendMessage; the other callbacks pass null
     * in that position.
     */
    public final RunnableTask listener;

    public UiEventCallback(MixpanelEvents service, JSONObject projectProperties, Context context, UserAction type, AppScreen contextType, RunnableTask task) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.type = type;
        this.contextType = contextType;
        this.listener = task;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, UI, context);
            service.addEventCommonParams(projectProperties, eventProperties, UI, context);
            // type and contextType must be non-null; a null one throws NullPointerException, which
            // the catch below does not handle.
            eventProperties.put("type", type.getValue());
            eventProperties.put("context", contextType.getValue());

            service.sendMessage(projectProperties, eventProperties, listener, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            Logger2.logger.error(e);
        }
    }
}
