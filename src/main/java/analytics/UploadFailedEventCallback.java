/*
 * Sends a failed-upload analytics message carrying a reason text once the license list arrives.
 * The event object gets identity and common fields for the upload event, then a fixed failed
 * status and the reason, and is sent; JSON or package-lookup failures are logged.
 */
package analytics;

import logging.Logger2;

import app.actions.EventFactory;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import cloud.lorvovel.LicenseManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadFailedEventCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents tracker;
    public final JSONObject params;
    public final Context context;
    public final String reason;

    public UploadFailedEventCallback(MixpanelEvents tracker, JSONObject params, Context context, String reason) {
        this.tracker = tracker;
        this.params = params;
        this.context = context;
        this.reason = reason;
    }

    @Override
    public final void onLicensesFetched(List list) {
        MixpanelEvents tracker = this.tracker;
        JSONObject params = this.params;
        Context context = this.context;
        String reason = this.reason;

        JSONObject obj = EventFactory.createEvent(tracker);

        try {
            AnalyticsEvent uploadEvent = AnalyticsEvent.UPLOAD_PROJECT;
            tracker.addDistinctId(list, params, obj, uploadEvent, context);
            tracker.addEventCommonParams(params, obj, uploadEvent, context);
            // Status is written directly instead of through the duration helper the other
            // callbacks call, so this message gets no fields from that helper.
            obj.put("status", ResultStatus.FAILED.getTemplate());
            obj.put("reason", reason);
            tracker.sendMessage(params, obj, null, context);
        } catch (JSONException | PackageManager.NameNotFoundException ex) {
            Logger2.logger.error(ex);
        }
    }
}
