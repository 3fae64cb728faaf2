/*
 * Sends one of two analytics reports once the license list arrives, chosen by eventKind. Kind 0
 * sends an app-opened message with project statistics and then a second message for an interrupted
 * tracked event; every other kind sends a disconnect message with the app status and connection
 * type. The untyped payload and status fields are cast by kind, and JSON or package-lookup
 * failures are logged rather than thrown.
 */
package analytics;

import logging.Logger2;

import android.content.Context;
import android.content.pm.PackageManager;

import app.common.EventTracker;

import cloud.lorvovel.LicenseManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventCallback implements LicenseManager.LicenseListCallback {
    public final int eventKind;
    public final MixpanelEvents tracker;
    public final JSONObject params;
    public final Context context;
    public final Object payload;
    public final Object status;

    /**
     * For kind 0 payload must be a JSONObject and status an EventTracker.TrackedEvent; for any
     * other kind an AppStatus and a ConnectionType, or the casts below throw ClassCastException
     * outside the try blocks.
     */
    public EventCallback(MixpanelEvents tracker, JSONObject params, Context context, Object payload, Enum status, int eventKind) {

        this.eventKind = eventKind;
        this.tracker = tracker;
        this.params = params;
        this.context = context;
        this.payload = payload;
        this.status = status;
    }

    @Override
    public final void onLicensesFetched(List list) {
        switch (this.eventKind) {
            case 0:
                MixpanelEvents tracker = this.tracker;
                JSONObject params = this.params;
                Context context = this.context;
                JSONObject interruptedEventParams = (JSONObject) this.payload;
                EventTracker.TrackedEvent trackedEvent = (EventTracker.TrackedEvent) this.status;

                // Using two separate objects means the interrupted-event message carries none of
                // the app-opened fields.
                JSONObject mixpanelEventParams = new JSONObject();
                JSONObject mixpanelInterruptedEventParams = new JSONObject();

                try {
                    AnalyticsEvent appOpenEvent = AnalyticsEvent.APP_OPENED;
                    tracker.addDistinctId(list, params, mixpanelEventParams, appOpenEvent, context);
                    tracker.addEventCommonParams(params, mixpanelEventParams, appOpenEvent, context);
                    tracker.addProjectStats(mixpanelEventParams, context);
                    tracker.sendMessage(params, mixpanelEventParams, null, context);

                    // Runs only after the app-opened send succeeds; an exception there skips this
                    // report, which uses the interrupted event's own parameters instead of params.
                    tracker.addInterruptedEvent(interruptedEventParams, mixpanelInterruptedEventParams, list, trackedEvent, context);
                    tracker.sendMessage(interruptedEventParams, mixpanelInterruptedEventParams, null, context);

                } catch (JSONException | PackageManager.NameNotFoundException ex) {
                    Logger2.logger.error(ex);
                }
                break;

            default:
                tracker = this.tracker;
                params = this.params;
                context = this.context;

                AppStatus appStatus = (AppStatus) this.payload;
                ConnectionType connectionType = (ConnectionType) this.status;

                mixpanelEventParams = new JSONObject();
                try {
                    AnalyticsEvent vidocDisconnect = AnalyticsEvent.VIDOC_DISCONNECT;
                    tracker.addDistinctId(list, params, mixpanelEventParams, vidocDisconnect, context);
                    tracker.addEventCommonParams(params, mixpanelEventParams, vidocDisconnect, context);
                    // The disconnect is always reported with SUCCESS as its outcome.
                    tracker.addDurationParams(mixpanelEventParams, ResultStatus.SUCCESS);
                    mixpanelEventParams.put("app_status", appStatus.getValue());
                    mixpanelEventParams.put("disconnection_type", connectionType.getValue());
                    tracker.sendMessage(params, mixpanelEventParams, null, context);

                    } catch (JSONException | PackageManager.NameNotFoundException ex) {
                        Logger2.logger.error(ex);
                    }
                break;
        }
    }
}
