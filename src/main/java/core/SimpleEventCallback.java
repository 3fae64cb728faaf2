/*
 * Builds and sends one app-opened analytics event when the license list arrives. The tracker fills
 * a new event object in order: the identity taken from the licenses, the common parameters, then
 * the project stats. Only after those steps is it sent, together with the params given at
 * construction.
 */
package core;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import analytics.AnalyticsEvent;
import analytics.MixpanelEvents;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends APP_OPENED once licenses are fetched, with the common parameters and the project stats.
 */
public final class SimpleEventCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents tracker;
    public final JSONObject params;
    public final Context context;

    public SimpleEventCallback(MixpanelEvents tracker, JSONObject params, Context context) {
        this.tracker = tracker;
        this.params = params;
        this.context = context;
    }

    @Override
    public void onLicensesFetched(List list) {
        // A new object per call, so a repeated callback never carries fields from an earlier
        // event.
        JSONObject eventParams = new JSONObject();
        try {
            AnalyticsEvent appOpenEvent = AnalyticsEvent.APP_OPENED;
            tracker.addDistinctId(list, params, eventParams, appOpenEvent, context);
            tracker.addEventCommonParams(params, eventParams, appOpenEvent, context);
            tracker.addProjectStats(eventParams, context);
            tracker.sendMessage(params, eventParams, null, context);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            // An exception from any step skips the send; it is logged, not retried.
            Logger2.logger.error(e);
        }
    }
}
