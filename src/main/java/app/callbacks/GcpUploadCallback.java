/*
 * One class serves two unrelated callbacks, and each reads the five constructor arguments as
 * different types. As a localization callback they are the measurement activity, position source,
 * measured points, GcpMeasurement and offsets. As a licence callback they are the event sender, a
 * JSON object, a Context, a result status and GCP edit parameters. On localization success it
 * writes the measurement JSON, imports the localized points, saves a SUCCESS result and finishes
 * with RESULT_OK; on failure it shows an API failure dialog. After licences arrive it builds and
 * sends the EDIT_GCP_IMAGES analytics event.
 */
package app.callbacks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.location.LocationSources;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsEvent;
import analytics.GcpEditParameters;
import analytics.MixpanelEvents;
import analytics.ResultStatus;
import app.actions.EventFactory;
import cloud.lorvovel.LicenseManager;
import app.dialog.JalneRaDialog;
import app.gcp4.GcpFiles;
import logging.Logger2;
import app.jalnera.LocalizedPointRequest;
import gcp.GcpMeasurement;
import gcp.GcpMetadata;
import android.app.Activity;

public final class GcpUploadCallback implements LocalizedPointRequest.LocalizedPointCallback, LicenseManager.LicenseListCallback {
    /**
     * The fields are typed as Object because their meaning depends on which callback the instance
     * was built for; calling the other method fails on the casts.
     */
    public final Object activity;
    public final Object location;
    public final Object points;
    public final Object crs;
    public final Object offsets;

    public GcpUploadCallback(Object activity, Object location, Object points, Object crs, Object offsets) {
        this.activity = activity;
        this.location = location;
        this.points = points;
        this.crs = crs;
        this.offsets = offsets;
    }

    @Override
    public void onResult(boolean success, ArrayList localizedPoints, int code, String message) {
        GCPMeasurementActivity measurementActivity = (GCPMeasurementActivity) this.activity;
        LocationSources.PositionSource positionSource = (LocationSources.PositionSource) this.location;
        ArrayList measuredPoints = (ArrayList) this.points;
        GcpMeasurement gcpMeasurement = (GcpMeasurement) this.crs;
        double[] offsetValues = (double[]) this.offsets;
        Objects.requireNonNull(measurementActivity);
        if (success) {
            measurementActivity.createMeasurementJson(positionSource, measuredPoints, gcpMeasurement, offsetValues);
            ArrayList<GcpMetadata> builders = new ArrayList<>();
            // The activity's single measurement builder is passed in a list together with the
            // localized points.
            builders.add(measurementActivity.measurementBuilder);
            GcpFiles.importPoints(measurementActivity, measurementActivity.collectionName, builders, localizedPoints);
            measurementActivity.saveGcpResult(positionSource, ResultStatus.SUCCESS);
            measurementActivity.progressBar.setVisibility(View.INVISIBLE);
            // The result is set before finish() so the calling screen receives RESULT_OK.
            measurementActivity.setResult(Activity.RESULT_OK);
            measurementActivity.finish();
            return;
        }
        // The failure dialog is posted through runOnUiThread, so this callback can be delivered on
        // any thread.
        measurementActivity.runOnUiThread(new GcpMeasurementDialogRunnable(measurementActivity, JalneRaDialog.FailureType.API_FAILURE, code, message));
    }

    @Override
    public void onLicensesFetched(List list) {
        MixpanelEvents mixpanelEvents = (MixpanelEvents) this.activity;
        JSONObject jSONObject = (JSONObject) this.location;
        Context context = (Context) this.points;
        ResultStatus resultStatus = (ResultStatus) this.crs;
        GcpEditParameters gcpEditParameters = (GcpEditParameters) this.offsets;
        // The event is filled in order: distinct id from the licence list, common params, duration
        // from the result status, GCP details and the two image counts. It is then sent.
        JSONObject createEvent = EventFactory.createEvent(mixpanelEvents);
        try {
            mixpanelEvents.addDistinctId(list, jSONObject, createEvent, AnalyticsEvent.EDIT_GCP_IMAGES, context);
            mixpanelEvents.addEventCommonParams(jSONObject, createEvent, AnalyticsEvent.EDIT_GCP_IMAGES, context);
            mixpanelEvents.addDurationParams(createEvent, resultStatus);
            mixpanelEvents.addGcpDetails(createEvent, gcpEditParameters);
            createEvent.put("gcp_images_added", gcpEditParameters.gcpImagesAdded);
            createEvent.put("gcp_images_deleted", gcpEditParameters.gcpImagesDeleted);
            mixpanelEvents.sendMessage(jSONObject, createEvent, null, context);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Logger2.logger.error(e);
        }
    }
}
