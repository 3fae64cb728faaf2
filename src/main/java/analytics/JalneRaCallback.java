/*
 * Reports a CALCULATE_SITE_LOCALIZATION analytics event when onLicensesFetched receives the
 * license list. Like CalculationCallback, it sends a freshly created event with separate empty
 * properties and adds the distinct id, common fields, duration and collection stats. It then
 * records whether the calculation was saved, which view it came from, and a workflow duration
 * computed from the collection's creation value, before calling sendMessage.
 */
package analytics;

import static analytics.AnalyticsEvent.CALCULATE_SITE_LOCALIZATION;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.actions.EventFactory;
import cloud.lorvovel.LicenseManager;
import app.core.ThreadJsonAdapter;
import app.gcp2.GcpCollectionMetadata;
import logging.Logger2;
import app.site.PositionStats;

import org.json.JSONException;
import org.json.JSONObject;

public final class JalneRaCallback implements LicenseManager.LicenseListCallback {
    public final MixpanelEvents service;
    public final Context context;
    public final ResultStatus status;
    public final String projectPath;
    public final PositionStats position;
    public final boolean calculationSaved;
    /**
     * Selects calculation_context: true gives "calculation_view" and false gives "gcp_list_view".
     */
    public final boolean calculationView;

    public JalneRaCallback(MixpanelEvents service, Context context, ResultStatus status, String projectPath,
                             PositionStats position, boolean calculationSaved, boolean calculationView) {
        this.service = service;
        this.context = context;
        this.status = status;
        this.projectPath = projectPath;
        this.position = position;
        this.calculationSaved = calculationSaved;
        this.calculationView = calculationView;
    }

    @Override
    public void onLicensesFetched(List licensesInfo) {
        JSONObject event = EventFactory.createEvent(service), eventProperties = new JSONObject();
        try {
            service.addDistinctId(licensesInfo, event, eventProperties, CALCULATE_SITE_LOCALIZATION, context);
            service.addEventCommonParams(event, eventProperties, CALCULATE_SITE_LOCALIZATION, context);
            service.addDurationParams(eventProperties, status);
            service.addGcpCollectionStats(eventProperties, context, projectPath, position);
            eventProperties.put("calculation_saved", calculationSaved);
            eventProperties.put("calculation_context", calculationView ? "calculation_view" : "gcp_list_view");

            // Built here only to read getDateCreated for the duration below.
            final GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(context, null, projectPath, ThreadJsonAdapter.alwaysRetry);
            final Calendar now = Calendar.getInstance();
            // Reference date 2001-01-01 00:00:00 in local time
            now.set(2001, Calendar.JANUARY, 1, 0, 0, 0);
            final Date nowDate = new Date();
            // Takes the seconds from the reference date to now as a double, subtracts
            // getDateCreated(), and the int cast truncates toward zero. For example, 1000.7 s
            // elapsed with 400 created gives 600. Calendar.set leaves the milliseconds from
            // getInstance in place, so the reference can be off by less than a second.
            int workflowDuration = (int) ((nowDate.getTime() - now.getTime().getTime()) / 1000d - gcpCollectionMetadata.getDateCreated());
            eventProperties.put("site_localization_workflow_duration", workflowDuration);

            service.sendMessage(event, eventProperties, null, context);
        }
        catch (JSONException | PackageManager.NameNotFoundException e) {
            // A JSON or package-lookup failure at any step skips sendMessage and is only logged.
            Logger2.logger.error(e);
        }
    }
}
