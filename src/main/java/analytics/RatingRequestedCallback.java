/*
 * Reports a RATING_REQUESTED analytics event when onLicensesFetched receives the license list. It
 * carries no project path or status. Only the distinct id, the common fields and the four rating
 * numbers passed to addCountStats are added before sendMessage is called.
 */
package analytics;

import static analytics.AnalyticsEvent.RATING_REQUESTED;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import app.actions.EventFactory;
import cloud.lorvovel.LicenseManager;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class RatingRequestedCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final JSONObject projectProperties;
    public final Context context;
    /**
     * The four ints reach addCountStats in the order value, max, min, count. They share one type,
     * so swapping them in the constructor call or the addCountStats call still compiles.
     */
    public final int ratingValue;
    public final int ratingMax;
    public final int ratingMin;
    public final int ratingCount;

    public RatingRequestedCallback(MixpanelEvents service, JSONObject projectProperties, Context context,
                            int ratingValue, int ratingMax, int ratingMin, int ratingCount) {
        this.service = service;
        this.projectProperties = projectProperties;
        this.context = context;
        this.ratingValue = ratingValue;
        this.ratingMax = ratingMax;
        this.ratingMin = ratingMin;
        this.ratingCount = ratingCount;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject eventProperties = EventFactory.createEvent(service);

        try {
            service.addDistinctId(licensesInfo, projectProperties, eventProperties, RATING_REQUESTED, context);
            service.addEventCommonParams(projectProperties, eventProperties, RATING_REQUESTED, context);
            service.addCountStats(eventProperties, ratingValue, ratingMax, ratingMin, ratingCount);

            service.sendMessage(projectProperties, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            // A failure before sendMessage drops the event, and the only trace is this log entry.
            Logger2.logger.error(e);
        }
    }
}
