/*
 * Builds analytics event payloads for projects, ground control points and their collections,
 * uploads and UI actions, and delivers them to logging proxy endpoints. Each send method creates a
 * callback from its arguments and hands it to LicenseManager.INSTANCE.send. The add methods fill
 * an outer data object with top-level fields such as event_name and license_id, and a params
 * object with event properties drawn from preferences, project and collection metadata, files and
 * session logs. sendMessage nests params into data, then either queues the event in a
 * mixpanel.json file while offline or posts it, replaying any queued events first. The anonymous
 * flag is set by addDistinctId and read by sendMessage, and it chooses between the public per-item
 * endpoint and the authenticated ones. startTimer and stopTimer must run before
 * addProjectCompletion, which reports the measured duration.
 */
package analytics;

import urls.AccountUrls;
import app.auth.AuthManager;
import app.core.DroppedEventsCollector;
import app.dialogs.AxesOrientationDialog;
import app.storage.FileStorage;
import gcp.GcpMetadata;
import gcp.GcpPoint;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.geo.AxisUnit;
import app.output.OutputsJsonBuilder;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import cloud.lorvovel.LicenseManager;
import util.CoordinateUtils;
import protobuf.NetworkUtils;
import app.prefs.AppPreferences;
import app.privacy.PrivacyManager;
import app.project2.ProjectMetadata;
import app.upload3.AuthJsonArrayRequest;
import midedex.log.SessionLog;
import app.site.PositionStats;
import app.storage2.ProjectFiles;
import app.common.EventTracker;
import com.gardelio.location.LocationSources.PositionSource;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.view.Surface;

import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.cloud.license.License;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static app.core.ThreadJsonAdapter.alwaysRetry;
import static logging.Logger2.logger;

/**
 * Handles mixpanel events
 */
public class MixpanelEvents {

    /**
     * Target for a single authenticated event when no offline queue file exists; sendMessage
     * passes it to a DroppedEventsCollector.
     */
    public final String projectEndpoint = AccountUrls.HTTPS_ACCOUNT_BASE + "/logging_proxy/api/v3/mp/";
    /**
     * Target used while anonymous: every queued item and then the current event are each posted
     * here in a separate request that carries only a Content-Type header.
     */
    public final String publicEndpoint = AccountUrls.HTTPS_ACCOUNT_BASE + "" + "/logging_proxy/api/v3/mp-public/";
    /**
     * Target for authenticated batches: the queued events plus the current one are sent here
     * together as one JSON array.
     */
    public final String bulkEndpoint = AccountUrls.HTTPS_ACCOUNT_BASE + "" + "/logging_proxy/api/v3/mp-bulk/";

    /**
     * Set by addDistinctId (true only when the license list is null) and read by sendMessage to
     * pick the public or authenticated route. addDistinctId must therefore run for an event before
     * sendMessage sends it. The flag keeps whatever the last call on this instance set.
     */
    public boolean anonymous;
    /**
     * Epoch milliseconds stored by startTimer. It stays 0 until then, so a stopTimer call without
     * a prior startTimer would produce the whole current epoch time as a duration.
     */
    public long startTimeMs = 0;
    /**
     * Result of stopTimer. It stays 0 until stopTimer runs, so addProjectCompletion would then
     * report a duration of 0 s.
     */
    public long durationMs = 0;

    // PROJECT ANALYTICS
    // ---------------------------------------------------------------------------------------------

    /**
     * Send the point cloud export event
     *
     * @param projectName                The name of the capture
     * @param pointCloudFormat           Format of the exported point cloud
     * @param pointCloudSizeMb           Size of the exported point cloud in megabytes
     * @param resultStatus               Status of the action
     * @param processingStatus           Status of the task (offline, uploading, etc.)
     * @param loggedIn                   whether the user is logged in
     * @param context                    current context to access the preferences.
     */
    public void sendExportPointCloudEvent(String projectName,
                                 String pointCloudFormat,
                                 double pointCloudSizeMb,
                                 ResultStatus resultStatus,
                                 AnalyticsStatusMapper.ProcessingStatus processingStatus,
                                 boolean loggedIn,
                                 Context context) {
        // The data object starts empty and this method writes no field into it; it goes to the
        // callback together with this instance and every event argument unchanged.
        JSONObject data = new JSONObject();
        ExportPointCloudCallback callback = new ExportPointCloudCallback(this,
                                                         data,
                                                         context,
                                                         projectName,
                                                         resultStatus,
                                                         processingStatus,
                                                         pointCloudFormat,
                                                         pointCloudSizeMb,
                                                         loggedIn);
        // Delivery is delegated to LicenseManager.INSTANCE.send with the callback and context;
        // this method does no file or network work itself.
        LicenseManager.INSTANCE.send(callback, context);

    }

    public void sendMarksEvent(AnalyticsEvent eventType, String projectName, Context context) {
        // Only the two marks event types get through; any other type is ignored with no callback
        // and no log.
        if (eventType == AnalyticsEvent.EXPORT_MARKS || eventType == AnalyticsEvent.SAVE_MARKS) {
            JSONObject data = new JSONObject();
            SendGcpEventCallback callback = new SendGcpEventCallback(this, data, eventType, context, projectName);
            LicenseManager.INSTANCE.send(callback, context);
        }
    }

    /**
     * Unlike most send methods, this one also carries an onDone callback plus the minimap flags,
     * save durations and retag count, the same values addProjectDeviceInfo takes. All of them are
     * passed unchanged to SaveProjectCallback.
     */
    public void sendSaveProjectEvent(String projectName,
                                boolean minimapShown,
                                boolean minimapExtended,
                                ResultStatus resultStatus,
                                AnalyticsStatusMapper.ProcessingStatus calculationStatus,
                                double durationSeconds,
                                double pointCloudDurationSeconds,
                                double retagImagesCount,
                                DoneCallback onDone,
                                Context context) {
        JSONObject data = new JSONObject();
        SaveProjectCallback callback = new SaveProjectCallback(this,
                                                    data,
                                                    context,
                                                    projectName,
                                                    resultStatus,
                                                    calculationStatus,
                                                    minimapShown,
                                                    minimapExtended,
                                                    durationSeconds,
                                                    pointCloudDurationSeconds,
                                                    retagImagesCount,
                                                    onDone);
        LicenseManager.INSTANCE.send(callback, context);
    }

    public void sendUiEvent(UserAction userAction, AppScreen screen, Context context) {
        JSONObject data = new JSONObject();
        // The last UiEventCallback argument is passed as null here.
        UiEventCallback callback = new UiEventCallback(this, data, context, userAction, screen, null);
        LicenseManager.INSTANCE.send(callback, context);
    }

    /**
     * Every upload field travels inside the MixpanelUploadParameters object; addUploadParams
     * writes none of them unless its cloudIdentifier is non-null.
     */
    public void sendUploadEvent(MixpanelUploadParameters parameters, Context context) {
        JSONObject data = new JSONObject();
        UploadProjectCallback callback = new UploadProjectCallback(this, data, context, parameters);
        LicenseManager.INSTANCE.send(callback, context);
    }

    /**
     * Justify a delta in time to send the time spent on an activity.
     *
     */
    public void stopTimer() {
        Date now = new Date();
        // This is a wall-clock difference, so changing the device clock between startTimer and
        // stopTimer shifts the result; getDurationSeconds later truncates it to whole seconds.
        durationMs = now.getTime() - startTimeMs;
    }

    public void startTimer() {
        Date now = new Date();
        // Overwrites any earlier start; durationMs keeps its old value until stopTimer runs again.
        startTimeMs = now.getTime();
    }

    /**
     * Reads four project counters from AppPreferences as doubles and derives upload and export
     * shares of the created projects, in percent. For example, 8 created, 2 uploaded and 6
     * exported give 25.0 and 75.0. All six values are written into the given params, which is also
     * returned.
     */
    public final JSONObject addProjectStats(final JSONObject params, final Context context) throws JSONException {
        AppPreferences appPreferences = AppPreferences.INSTANCE;
        double nbDeletedProjects = appPreferences.getIntPref(AppPreferences.nbProjectDeleted, context);
        double nbUploadedProjects = appPreferences.getIntPref(AppPreferences.nbProjectUploaded, context);
        double nbExportedProjects = appPreferences.getIntPref(AppPreferences.nbProjectExported, context);
        double nbProjectCreated = appPreferences.getIntPref(AppPreferences.nbProjectCreated, context);
        double percentageUpload = 0;
        double percentageExports = 0;

        // With no project created, both percentages stay 0 instead of dividing by zero.
        if (nbProjectCreated != 0) {
            percentageUpload = nbUploadedProjects / nbProjectCreated * 100;
            percentageExports = nbExportedProjects / nbProjectCreated * 100;
        }

        params.put("deleted_projects_count", nbDeletedProjects);
        params.put("uploaded_projects_count", nbUploadedProjects);
        params.put("uploaded_percentage", percentageUpload);
        params.put("exported_projects_count", nbExportedProjects);
        params.put("exported_percentage", percentageExports);
        params.put("projects_count", nbProjectCreated);

        return params;
    }

    /**
     * Writes the caller's counts as they are. uploaded_projects_count and exported_projects_count
     * use the same keys as addProjectStats, so on a shared params object whichever method runs
     * last wins.
     */
    public final JSONObject addCountStats(final JSONObject params,
                                     final int uploaded,
                                     final int exported,
                                     final int pointcloudExports,
                                     final int daysSince) throws JSONException {
        params.put("uploaded_projects_count", uploaded);
        params.put("exported_projects_count", exported);
        params.put("exported_pointclouds_count", pointcloudExports);
        params.put("days_since_install", daysSince);

        return params;
    }

    /**
     * Add common information to every events
     *
     * @param data  Event data
     * @param event Event type
     * @param context
     * @throws JSONException
     * @throws PackageManager.NameNotFoundException
     */
    public final void addEventCommonParams(final JSONObject data, final JSONObject params, final AnalyticsEvent event, final Context context)
            throws JSONException, PackageManager.NameNotFoundException {
        // event_name goes into the outer data object even when params is null; every other field
        // below goes into params and is skipped when params is null.
        data.put("event_name", event.getTemplate());

        if (params != null) {
            params.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
        }

        if (params != null) {
            NetworkCapabilities networkCapabilities = NetworkUtils.getActiveNetworkCapabilities(context);

            String connection;
            // No active network reports NONE. Any active network without a cellular transport,
            // Ethernet included, is labelled WIFI.
            if (networkCapabilities == null) {
                connection = "NONE";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                connection = "CELLULAR";
            } else {
                connection = "WIFI";
            }
            params.put("network_connection", connection);
            params.put("operating_system", "Android");
            params.put("operating_system_version", Build.VERSION.RELEASE);
            // Taken from the first system locale, whereas software_language below uses the process
            // default locale, so the two can differ.
            params.put("operating_system_language", Resources.getSystem().getConfiguration().getLocales().get(0).toString());
            params.put("device_id", AppPreferences.INSTANCE.getDeviceUuid(context));
        }

        if (params != null) {
            PackageManager manager = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException, which this method declares instead of
            // catching.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            params.put("software_version", info.versionName);
            params.put("software_build", info.getLongVersionCode());
            params.put("software_language", Locale.getDefault().toString());
            params.put("product", "GardeLio");
            // logged_in only checks whether a stored auth state exists; it does not depend on the
            // licenses used by addDistinctId.
            params.put("logged_in", AppPreferences.INSTANCE.getAuthState(context) != null);
            // A new formatter is built on each call, since SimpleDateFormat instances are not
            // thread-safe. The output has second precision in UTC with no zone suffix.
            DateFormat tf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            tf.setTimeZone(TimeZone.getTimeZone("UTC"));
            params.put("timestamp", tf.format(new Date()));
            // Negation of the current connectivity, so an event built while offline carries true.
            // If connectivity is unchanged, sendMessage will queue it.
            params.put("offline", !NetworkUtils.isConnected(context));
        }
    }

    /**
     * Builds a failed event for a tracked activity that never finished. The tracked event chooses
     * the analytics event and a context label; for example, GCP_SAVING gives CREATE_GCP with
     * context "gcp_saving". addDistinctId runs before the common parameters so that the anonymous
     * flag matches the given licenses. Status, context and reason are then forced to a failed,
     * interrupted outcome.
     */
    public final JSONObject addInterruptedEvent(JSONObject data,
                                           JSONObject params,
                                           List<License> licenses,
                                           EventTracker.TrackedEvent trackedEvent,
                                           final Context context) throws PackageManager.NameNotFoundException, JSONException {
        AnalyticsEvent analyticsEvent = null;
        String context_str = null;

        switch (trackedEvent) {
            case CAPTURE_RECORDING:
                analyticsEvent = AnalyticsEvent.SAVED_PROJECT;
                context_str = "capture_recording";
                break;

            case CAPTURE_SAVING:
                analyticsEvent = AnalyticsEvent.SAVED_PROJECT;
                context_str = "capture_finalising";
                break;

            case GCP_COLLECTION_CREATION:
                analyticsEvent = AnalyticsEvent.CREATE_GCP_COLLECTION;
                context_str = "gcp_collections";
                break;

            case GCP_CREATION:
                analyticsEvent = AnalyticsEvent.CREATE_GCP;
                context_str = "gcp_settings";
                break;

            case GCP_RECORDING:
                analyticsEvent = AnalyticsEvent.CREATE_GCP;
                context_str = "gcp_recording";
                break;

            case GCP_SAVING:
                analyticsEvent = AnalyticsEvent.CREATE_GCP;
                context_str = "gcp_saving";
                break;

            case GCP_IMPORTING:
                analyticsEvent = AnalyticsEvent.CREATE_GCP;
                context_str = "gcp_importing";
                break;

            // Any other tracked event leaves both the event type and the context label null.
            default:
                break;
        }
        addDistinctId(licenses, data, params, analyticsEvent, context);
        addEventCommonParams(data, params, analyticsEvent, context);
        params.put("status", ResultStatus.FAILED.getTemplate());
        params.put("context", context_str);
        params.put("reason", "event interrupted");

        return params;
    }

    /**
     * Add the properties of the GCP collection creation to the JSON parameters.
     *
     * @param params       The parameters of the backend JSON message.
     * @param collectionId The ID of the GCP collection created.
     * @param source       The source of the first point in the collection.
     * @return The backend JSON message
     * @throws JSONException
     */
    public final JSONObject addGcpCollectionCreationParams(JSONObject params, String collectionId, PositionSource source, final Context context) throws JSONException {
        // Reads the stored collection metadata and writes its name, coordinate systems and flags.
        // A code of -1 means unset and leaves its key out; for example, a horizontal code of 2154
        // is written as "EPSG:2154".
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, null, collectionId, alwaysRetry);
        params.put("gcp_collection_name", metadata.getName());
        int code = metadata.getHorizontalOutputCode();
        if (code != -1) params.put("gcp_collection_crs_horizontal", "EPSG:" + code);
        int vertical = metadata.getVerticalOutputCrsCode();
        if (vertical != -1) params.put("gcp_collection_crs_vertical", "EPSG:" + vertical);
        String geoidName = metadata.getGeoidName();
        // A geoid name takes precedence; the geoid height is written only when there is no name
        // and the height is non-null.
        if (geoidName != null) {
            params.put("gcp_collection_crs_geoid", geoidName);
        } else {
            Float geoidHeight = metadata.getGeoidHeight();
            if (geoidHeight != null)
                params.put("gcp_collections_crs_geoid_height", geoidHeight);
        }
        // source is dereferenced, so it must be non-null.
        params.put("geolocation_source", source.toMixpanelString());
        params.put("is_site_localization", metadata.isJalneRa());
        return params;
    }

    /**
     * Lighter variant for an already loaded collection: it writes the name, the horizontal code
     * (omitted when -1), the caller's point count and the site-localization flag, but no vertical
     * or geoid data.
     */
    public final JSONObject addGcpCollectionParams(JSONObject params, GcpCollectionMetadata metadata, int numberOfPoints) throws JSONException {
        params.put("gcp_collection_name", metadata.getName());
        int code = metadata.getHorizontalOutputCode();
        if (code != -1) params.put("gcp_collection_crs_horizontal", "EPSG:" + code);
        params.put("gcp_count", numberOfPoints);
        params.put("is_site_localization", metadata.isJalneRa());
        return params;
    }

    public final JSONObject addGcpDetails(JSONObject params, GcpEditParameters parameters) throws JSONException {
        params.put("gcp_name", parameters.gcpName);
        params.put("gcp_collection_name", parameters.gcpCollectionName);
        // With a null source, JSONObject.put receives null and removes the key, so
        // gcp_edit_image_context is simply absent.
        params.put("gcp_edit_image_context", parameters.gcpActivitySource == null ? null : parameters.gcpActivitySource.name().toLowerCase(Locale.ROOT));
        GCPCreateActivity.GcpCreateMode action = GCPCreateActivity.GcpCreateMode.CREATE_GCP;
        // The five editing sources give "editing". The three creating sources, any other value and
        // a null source all leave CREATE_GCP and give "creating".
        if (parameters.gcpActivitySource != null) switch (parameters.gcpActivitySource) {
            case EDITING_LOCAL_POINT:
            case EDITING_MEASURED_GLOBAL_LINKED_POINT:
            case EDITING_IMPORTED_GLOBAL_LINKED_POINT:
            case EDITING_IMPORTED_GLOBAL_NOT_LINKED_POINT:
            case EDITING_MEASURED_GLOBAL_NOT_LINKED_POINT:
                action = GCPCreateActivity.GcpCreateMode.EDIT_GCP;
                break;
            case CREATING_FROM_LOCAL_POINT_MEASURE_BUTTON:
            case CREATING_FROM_POINT_CRS:
            case CREATING_FROM_SITE_LOCALIZATION:
                action = GCPCreateActivity.GcpCreateMode.CREATE_GCP;
                break;
            default:
                action = GCPCreateActivity.GcpCreateMode.CREATE_GCP;
                break;
        }
        params.put("gcp_status", action == GCPCreateActivity.GcpCreateMode.CREATE_GCP ? "creating" : "editing");
        return params;
    }

    /**
     * Reads the collection metadata and the collection's files for an export event: the record
     * count, the source of the first point, and whether a WKT file exists (is_localized).
     * export_format is always "zip".
     */
    public final JSONObject addGcpCollectionExportParams(JSONObject params, String collectionName, final Context context) throws JSONException {
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, null, collectionName, alwaysRetry);
        params.put("gcp_collection_name", metadata.getName());
        params.put("gcp_count", GcpFiles.countRecords(context, collectionName));
        params.put("export_format", "zip");
        // Only the first point in load order is consulted; for an empty collection
        // geolocation_source is left out.
        Optional<GcpPoint> firstPoint = GcpFiles.loadPoints(context, collectionName).stream().findFirst();
        if (firstPoint.isPresent()) {
            params.put("geolocation_source", firstPoint.get().source.toMixpanelString());
        }
        params.put("is_site_localization", metadata.isJalneRa());
        params.put("is_localized", GcpFiles.wktExists(context, collectionName));
        return params;
    }

    /**
     * Has a side effect beyond filling params: on a successful export it also bumps and saves a
     * counter in the project metadata file.
     */
    public final JSONObject addExportParams(final JSONObject params,
                                       final String projectName,
                                       final ResultStatus resultStatus,
                                       final boolean isLoggedIn, final Context context) throws JSONException {
        ProjectMetadata metadata = new ProjectMetadata(context, projectName);
        int exportedTimes = 0;
        try {
            // A missing or non-integer counter counts as 0.
            exportedTimes = metadata.metadata.getInt("successful_export");
        } catch (JSONException e) {
            // By default, value is 0
        }

        // Update the number of export success in metadata
        if (resultStatus.equals(ResultStatus.SUCCESS)) {
            // For example, a stored count of 2 with SUCCESS becomes 3, which is saved and
            // reported; with any other status, 2 is reported and the file is left untouched.
            exportedTimes++;
            try {
                metadata.metadata.put("successful_export", exportedTimes);
            } catch (JSONException e) {
                logger.warn("ProjectMetadata: unable to addSuccessfulExport");
            }
            logger.info("addExportProjectParam: write to project metadata");
            // The file is saved even if the put above failed and was only logged.
            metadata.saveToFile();
        }

        params.put("export_count", exportedTimes);
        params.put("logged_in", isLoggedIn);

        return params;
    }

    /**
     * Add project and GCP collection names to the JSON Object.
     *
     * @param params The JSON Objects to which the event's parameters will be added.
     * @param projectName The name of the project.
     * @param context The application context.
     * @throws JSONException
     */
    public final void addProjectAndCollectionNames(JSONObject params, String projectName, Context context)
            throws JSONException {
        // When loadFromProject gives null, nothing is added. Otherwise both names are written and
        // addToJson may add more fields to the same params.
        MarkingParameters markingParameters = MarkingParameters.loadFromProject(context, projectName);
        if (markingParameters != null) {
            params.put("project_name", markingParameters.projectName);
            params.put("gcp_collection_name", markingParameters.gcpCollectionName);
            markingParameters.addToJson(params);
        }
    }

    /**
     * Based on an event's properties retrieved from a {@code GcpParameters} object, add the different
     * parameters to a JSON Object.
     *
     * @param params The event's properties.
     * @param gcp    The properties of the GCP of the event.
     * @return the modified JSON Object {@code params} the properties have been added to.
     * @throws JSONException
     */
    public final JSONObject addGcpPointParams(final JSONObject params, final GcpParameters gcp) throws JSONException {
        // Copies a GcpParameters object into event properties. Altitude correction, description
        // and measurement duration are written only when non-null. The coordinate block is written
        // only when the point record exists.
        params.put("gcp_name", gcp.name);
        params.put("gcp_collection_name", gcp.collectionName);

        Double altitudeCorrection = gcp.antennaOffset;
        if (altitudeCorrection != null) {
            params.put("gcp_altitude_correction", altitudeCorrection);
        }
        if (gcp.description != null) {
            params.put("gcp_description", gcp.description);
        }
        if (gcp.duration != null) {
            params.put("gcp_measurement_duration", gcp.duration);
        }

        GcpPoint gcpHalfPoint = gcp.gcpRecord;
        if (gcpHalfPoint != null) {
            // Local points reuse the latitude, longitude and altitude fields for site coordinates,
            // reported as northing, easting and height. Global points use gcp_lat, gcp_long and
            // gcp_alt. Only gcp_lat and gcp_long are among the keys removed when sendMessage
            // replays queued events anonymously.
            if (gcpHalfPoint.isLocal()) {
                params.put("northing", gcpHalfPoint.measurement.coordinate.latitude);
                params.put("easting", gcpHalfPoint.measurement.coordinate.longitude);
                params.put("height", gcpHalfPoint.measurement.coordinate.altitude);
            } else {
                params.put("gcp_lat", gcpHalfPoint.measurement.coordinate.latitude);
                params.put("gcp_long", gcpHalfPoint.measurement.coordinate.longitude);
                params.put("gcp_alt", gcpHalfPoint.measurement.coordinate.altitude);
            }
            // Both accuracies are written for any point that has a record, local or global.
            params.put("gcp_accuracy_horizontal", gcpHalfPoint.measurement.horizontalAccuracy);
            params.put("gcp_accuracy_vertical", gcpHalfPoint.measurement.verticalAccuracy);
            AxisUnit unit = gcpHalfPoint.axisUnit;
            if (unit != null) {
                params.put("gcp_site_unit", unit.name().toLowerCase());
            }
            AxesOrientationDialog.AxesOrientation axesOrientation = gcpHalfPoint.axesOrientation;
            if (axesOrientation != null) {
                params.put("gcp_axes_orientation", axesOrientation.name().toLowerCase());
            }
            // The CRS and the source are written only with a record, and both are dereferenced, so
            // they must be non-null then.
            params.put("gcp_crs", gcp.outputCrs.toString());
            params.put("geolocation_source", gcp.source.toMixpanelString());
        }
        // The site-localization flag and the point type are written for every point; gcpType is
        // dereferenced, so it must be non-null.
        params.put("is_site_localization", gcp.isJalneRa);
        params.put("gcp_type", gcp.gcpType.name().toLowerCase());
        return params;
    }

    /**
     * Without any license the event is marked anonymous and distinct_id is set to the device id.
     * Otherwise the id of the license matching the event type is added as license_id.
     *
     * @param license   valid licenses as provided by getLicenses
     * @param data      Event data
     * @param params    Event parameters
     * @param eventType Event type
     * @param context   current context to access the preferences.
     * @throws JSONException
     */
    public final void addDistinctId(List<License> license, JSONObject data, JSONObject params, AnalyticsEvent eventType, final Context context) throws JSONException {
        // A null list marks the event anonymous and identifies it by device UUID in params. An
        // empty list is not anonymous: it sets the flag false and adds no license_id.
        if (license == null) {
            anonymous = true;
            params.put("distinct_id", AppPreferences.INSTANCE.getDeviceUuid(context));
        } else {
            Integer licenseId = null;
            List<License> uploadLicense = new ArrayList<>();
            List<License> exportLicense = new ArrayList<>();
            License discoveryLicense = null;
            // Null entries are skipped. Discovery licenses never join the export or upload lists,
            // and when several are present the last one seen is kept.
            for (License current : license) {
                if (current == null) {
                    continue;
                }

                if (current.isDiscovery()) {
                    discoveryLicense = current;
                } else {
                    if (current.canExport()) {
                        exportLicense.add(current);
                    }
                    if (current.canUpload()) {
                        uploadLicense.add(current);
                    }
                }
            }

            // Example with licenses [D discovery, E export-only, U upload-only]: UPLOAD_PROJECT
            // picks U; EXPORT_PROJECT and EXPORT_POINT_CLOUD pick E; any other event tries upload,
            // then export, then discovery, and so picks U. With only D, every event picks D.
            // Within a list, the first license in input order wins.
            switch (eventType) {
                case UPLOAD_PROJECT:
                    if (uploadLicense.size() != 0) {
                        licenseId = uploadLicense.get(0).getId();
                    } else {
                        licenseId = discoveryLicense != null ? discoveryLicense.getId() : null;
                    }
                    break;
                case EXPORT_PROJECT:
                case EXPORT_POINT_CLOUD:
                    if (exportLicense.size() != 0) {
                        licenseId = exportLicense.get(0).getId();
                    } else {
                        licenseId = discoveryLicense != null ? discoveryLicense.getId() : null;
                    }
                    break;
                default:
                    if (uploadLicense.size() != 0) {
                        licenseId = uploadLicense.get(0).getId();
                    } else if (exportLicense.size() != 0) {
                        licenseId = exportLicense.get(0).getId();
                    } else {
                        licenseId = discoveryLicense != null ? discoveryLicense.getId() : null;
                    }
                    break;
            }
            // license_id goes into the outer data object, not params. It is absent when nothing
            // matched, yet the event is still treated as not anonymous.
            if (licenseId != null) {
                data.put("license_id", licenseId);
            }
            anonymous = false;
        }
    }

    /**
     * Fill up the data which will be sent on backend according to the project metadata.
     *
     * @param data          Event data
     * @param projectName   name of the project
     * @param status        Status of the project.
     * @param context       current context to access the preferences.
     * @throws JSONException
     */
    public final void addProjectMetadata(JSONObject data, String projectName, ResultStatus status, AnalyticsStatusMapper.ProcessingStatus projectStatus, final Context context)
            throws JSONException {
        // Loads ProjectMetadata once and combines it with the project folder listing and the catch
        // log to fill data. Each field that is missing in the metadata falls back to a fixed
        // default (-1, "", false or null), so a partial metadata file still yields a complete
        // event. The method ends by appending status and duration through addProjectCompletion.
        ProjectMetadata metadata = new ProjectMetadata(context, projectName);
        data.put("project_name", metadata.getName());
        String projectId = "";
        try {
            // A missing id is reported as "".
            projectId = metadata.metadata.getString("id");
        } catch (JSONException e) { }
        data.put("project_id", projectId);
        data.put("project_status", projectStatus.getTemplate());

        double date = metadata.getDateCreated();
        Calendar calendar = Calendar.getInstance();
        // Creation dates are stored as seconds from the reference instant set here. That base is
        // built in the device's default time zone, as ProjectMetadataBuilder writes it, with the
        // millisecond field cleared. Only the output is formatted in UTC.
        calendar.set(2001, Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        DateFormat tf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        tf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The (long) cast drops the fractional seconds, so a stored 3600.9 adds exactly 3600 s to
        // the base. The result is printed in UTC, with the milliseconds after a colon.
        data.put("project_capture_date", tf.format((new Date(calendar.getTime().getTime() + (long) date * 1000))));

        File projectDir = ProjectFiles.getProjectDir(context, projectName);
        File[] listOfFiles;
        // A missing folder yields an empty array, so the image counts become 0. listFiles can
        // still return null for an existing folder, which the loop below checks for.
        if (projectDir.exists()) {
            listOfFiles = projectDir.listFiles();
        } else {
            listOfFiles = new File[0];
        }
        int imageCount = ProjectFiles.filterJpgNames(listOfFiles).size();
        int initialImageCount = metadata.getInitialImageCount();
        data.put("image_count", imageCount);
        data.put("initial_image_count", initialImageCount);
        // The difference between the recorded initial count and the JPEG files present now: 120
        // initial and 115 on disk report 5.
        data.put("deleted_image_count", initialImageCount - imageCount);

        int captureCount;
        try {
            // -1 marks a capture count that could not be read.
            captureCount = metadata.metadata.getInt("captureCount");
        } catch (JSONException e) {
            // By default, value is -1
            logger.warn("ProjectMetadata: unable to getCaptureCount");
            captureCount = -1;
        }
        data.put("capture_count", captureCount);

        List<String> additionalFiles = new ArrayList<>();
        if (listOfFiles != null) {
            for (File listOfFile : listOfFiles) {
                // Every entry that is not a JPEG, sub-directories included, is listed by name
                // only.
                if (!ProjectFiles.isJpg(listOfFile)) {
                    additionalFiles.add(listOfFile.getName());
                }
            }
        }
        String[] arr = new String[additionalFiles.size()];
        additionalFiles.toArray(arr);
        data.put("additional_files", new JSONArray(arr));

        long byteSizeOfFolder = ProjectFiles.directorySize(ProjectFiles.getProjectDir(context, projectName));
        // The size is re-read from disk and divided by 10^6 as a float, so 2,500,000 bytes become
        // 2.5.
        data.put("size_on_disk", byteSizeOfFolder / (1000f * 1000f)); // in MB

        String triggerType = "";
        try {
            // Either a missing trigger object or a missing field leaves "".
            triggerType = metadata.metadata.getJSONObject("trigger").getString("triggerType");
        } catch (JSONException e) {
            // By default, value is ""
        }
        data.put("trigger_type", triggerType);

        double triggerDistanceThreshold;
        try {
            // The three trigger thresholds each fall back to -1 on their own, so one missing value
            // does not hide the others.
            triggerDistanceThreshold = metadata.metadata.getJSONObject("trigger").getDouble("distanceThresholdMeters");
        } catch (JSONException e) {
            // By default, value is -1
            logger.warn("ProjectMetadata: unable to getTriggerDistanceThreshold");
            triggerDistanceThreshold = -1;
        }
        data.put("trigger_distance", triggerDistanceThreshold);

        double triggerAngleThreshold;
        try {
            triggerAngleThreshold = metadata.metadata.getJSONObject("trigger").getDouble("angleThresholdDegrees");
        } catch (JSONException e) {
            // By default, value is -1
            logger.warn("ProjectMetadata: unable to getTriggerAngleThreshold");
            triggerAngleThreshold = -1;
        }
        data.put("trigger_angle", triggerAngleThreshold);

        double triggerOverlapThreshold;
        try {
            triggerOverlapThreshold = metadata.metadata.getJSONObject("trigger").getDouble("overlapThreshold");
        } catch (JSONException e) {
            // By default, value is -1
            logger.warn("ProjectMetadata: unable to getTriggerOverlapThreshold");
            triggerOverlapThreshold = -1;
        }
        data.put("trigger_overlap", triggerOverlapThreshold);

        int hAccuCount = metadata.getHorizontalAccuracyUpdateCount();
        // Average of the accumulated accuracy updates: a total of 12.0 over 4 updates gives 3.0.
        // With no updates it is -1 instead of a division by zero.
        double hAccuAverage = hAccuCount == 0
                ? -1
                : metadata.getHorizontalAccuracyUpdateTotal() / hAccuCount;

        int vAccuCount = metadata.getVerticalAccuracyUpdateCount();
        double vAccuAverage = vAccuCount == 0
                ? -1
                : metadata.getVerticalAccuracyUpdateTotal() / vAccuCount;

        data.put("horizontal_geolocation_accuracy", hAccuAverage);
        data.put("vertical_geolocation_accuracy", vAccuAverage);

        String geolocationSource = metadata.getSource();
        // The raw source string is converted for reporting, while the unconverted string also
        // gates the RTK block further down.
        data.put("geolocation_source", PositionSource.fromProjectString(geolocationSource).toMixpanelString());

        double hAccuMax;
        try {
            // The four min and max accuracy bounds come from locationInformation, and each falls
            // back to -1 on its own.
            hAccuMax = metadata.metadata.getJSONObject("locationInformation").getDouble("maxHorizontalAccuracy");
        } catch (JSONException e) {
            // By default, value is -1
            logger.warn("ProjectMetadata: unable to getMaxHorizontalAccuracy");
            hAccuMax = -1;
        }
        data.put("max_horizontal_geolocation_accuracy", hAccuMax);

        double vAccuMax;
        try {
            vAccuMax = metadata.metadata.getJSONObject("locationInformation").getDouble("maxVerticalAccuracy");
        } catch (JSONException e) {
            // By default, value is -1
            logger.warn("ProjectMetadata: unable to getMaxVerticalAccuracy");
            vAccuMax = -1;
        }
        data.put("max_vertical_geolocation_accuracy", vAccuMax);

        double hAccuMin;
        try {
            hAccuMin = metadata.metadata.getJSONObject("locationInformation").getDouble("minHorizontalAccuracy");
        } catch (JSONException e) {
            // By default, value is -1
            logger.warn("ProjectMetadata: unable to getMinHorizontalAccuracy");
            hAccuMin = -1;
        }
        data.put("min_horizontal_geolocation_accuracy", hAccuMin);

        double vAccuMin;
        try {
            vAccuMin = metadata.metadata.getJSONObject("locationInformation").getDouble("minVerticalAccuracy");
        } catch (JSONException e) {
            // By default, value is -1
            logger.warn("ProjectMetadata: unable to getMinVerticalAccuracy");
            vAccuMin = -1;
        }
        data.put("min_vertical_geolocation_accuracy", vAccuMin);

        boolean zenriVikUsed;
        try {
            // Absent or non-boolean counts as false.
            zenriVikUsed = metadata.metadata.getBoolean("zenrivik_used");
        } catch (JSONException e) {
            //By default, value is false
            zenriVikUsed = false;
        }
        data.put("zenrivik_used", zenriVikUsed);

        // Fetch the AR Type
        File catchlog = ProjectFiles.getProjectFile(context, projectName, "catchLog.ndjson");
        String arCoreInfo = null;
        try {
            // Only the first line of the catch log that contains "init" anywhere is kept; the rest
            // of the file is not read.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(catchlog)));

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("init")) {
                    arCoreInfo = line;
                    break;
                }
            }

            reader.close();
        } catch (FileNotFoundException e) {
            // A missing log is logged and leaves arCoreInfo null, so ar_type falls back to
            // "ArCore".
            logger.logException(e);
            logger.warn("File not found: " + e.toString());
        } catch (IOException e) {
            logger.logException(e);
            arCoreInfo = null;
        }

        String arType = null;
        if (arCoreInfo != null) {
            try {
                JSONObject arCoreJson = new JSONObject(arCoreInfo);
                // The kept line must be a JSON object with an "init" object holding an "arType"
                // string; otherwise the error is logged and the default applies.
                arType = arCoreJson.getJSONObject("init").getString("arType");
            } catch (JSONException e) {
                logger.logException(e);
            }
        }

        data.put("ar_type", arType == null ? "ArCore" : arType);

        // Only if selected
        if (geolocationSource.contains("RTK")) {
            // RTK device settings
            JSONArray rtkUsedSettings = null;
            try {
                JSONObject locationObject = metadata.metadata.getJSONObject("locationInformation");
                // For this one source string, the used settings are rebuilt from six connection
                // fields in a fixed order: device name, hostname, port, credentials used,
                // mountpoint and mountpoint count. Any other source reuses the stored rtk_settings
                // array. Any missing field makes the whole list null.
                if (locationObject.getString("source").equals("Vigram RTK")) {
                    rtkUsedSettings = new JSONArray();
                    JSONObject vigramObject = locationObject.getJSONObject("nTripConnectionDetails");
                    rtkUsedSettings.put(vigramObject.getString("deviceName"));
                    rtkUsedSettings.put(vigramObject.getString("hostname"));
                    rtkUsedSettings.put(vigramObject.getString("port"));
                    rtkUsedSettings.put(vigramObject.getString("credentialsUsed"));
                    rtkUsedSettings.put(vigramObject.getString("selectedMountpoint"));
                    rtkUsedSettings.put(vigramObject.getString("numberOfMountpoints"));
                } else {
                    rtkUsedSettings = locationObject.getJSONArray("rtk_settings");
                }
            } catch (JSONException e) {
                logger.warn("ProjectMetadata: unable to read RTK settings");
                rtkUsedSettings = null;
            }

            JSONArray rtkObservedSettings = null;


            SessionLog sessionLog = new SessionLog(context, ProjectFiles.getProjectFile(context, projectName, "catchLog.ndjson"));
            // A null result from findLines leaves the observed settings null.
            ArrayList<String> gnssEvents = sessionLog.findLines("gpsConfiguration");
            if (gnssEvents != null) {
                rtkObservedSettings = new JSONArray();
                for (String event : gnssEvents) {
                    try {
                        JSONObject json = new JSONObject(event);
                        json = json.getJSONObject("gpsConfiguration");
                        json = json.getJSONObject("satelliteInfo");

                        // Each gpsConfiguration line contributes its elevation angle as a string,
                        // followed by its active constellations. Two lines with angle 15 and
                        // constellations [A, B] give ["15", A, B, "15", A, B].
                        rtkObservedSettings.put(Integer.toString(json.getInt("elevationAngle")));
                        JSONArray arrayIgnoreNDK = json.getJSONArray("activeConstellations");
                        for (int i_ignoreNDK = 0; i_ignoreNDK < arrayIgnoreNDK.length(); i_ignoreNDK++) {
                            rtkObservedSettings.put(arrayIgnoreNDK.get(i_ignoreNDK));
                        }
                    } catch (JSONException e) {
                        logger.logException(e);
                        // A malformed entry discards all observed settings
                        rtkObservedSettings = null;
                        break;
                    }
                }
            }

            // Observed values are appended to the used settings only when both exist. If the used
            // settings are null, put with null removes rtk_device_settings.
            if (rtkObservedSettings != null && rtkUsedSettings != null) {
                for (int i = 0; i < rtkObservedSettings.length(); i++) {
                    rtkUsedSettings.put(rtkObservedSettings.get(i));
                }
            }

            data.put("rtk_device_settings", rtkUsedSettings);

            // Camera offset
            data.put("camera_offset_type", "customOffset");

            JSONArray arrayRTKofffsets = null;
            // The same log is scanned again with the same key, this time for antenna offsets.
            ArrayList<String> offsetEvents = sessionLog.findLines("gpsConfiguration");
            if (offsetEvents != null) {
                arrayRTKofffsets = new JSONArray();
                for (String event : offsetEvents) {
                    try {
                        JSONObject json = new JSONObject(event);
                        json = json.getJSONObject("gpsConfiguration");

                        // Lines without antennaOffset add nothing. Each offset adds its x, y and z
                        // as strings, so n offsets give 3n entries.
                        if (json.has("antennaOffset")) {
                            json = json.getJSONObject("antennaOffset");

                            arrayRTKofffsets.put(json.getString("x"));
                            arrayRTKofffsets.put(json.getString("y"));
                            arrayRTKofffsets.put(json.getString("z"));
                        }
                    } catch (JSONException e) {
                        logger.logException(e);
                        // A malformed entry discards all offsets
                        arrayRTKofffsets = null;
                        break;
                    }
                }
            }
            data.put("camera_offset_value", arrayRTKofffsets);

            data.put("rtk_device_model", "newVidoc");
            // rtk_id is written only for this source; a missing device id stays null, which
            // removes the key.
            if (metadata.getSource().equals("Vigram RTK")) {
                String rtkId = null;
                try {
                    JSONObject locationObject = metadata.metadata.getJSONObject("locationInformation");
                    if (locationObject.has("nTripConnectionDetails") && locationObject.getJSONObject("nTripConnectionDetails").has("deviceId")) {
                        rtkId = locationObject.getJSONObject("nTripConnectionDetails").getString("deviceId");
                    } else {
                        logger.info("ProjectMetadata: no rtkId found");
                    }
                } catch (JSONException e) {
                    logger.warn("ProjectMetadata: unable to read RTK settings");
                }
                data.put("rtk_id", rtkId);
            }

            int horizontal = -1;
            try {
                JSONObject locationObject = metadata.metadata.getJSONObject("locationInformation");
                JSONObject crsObject = locationObject.getJSONObject("coordinateSystem");
                // The input CRS code comes from locationInformation.coordinateSystem; -1 or a read
                // failure leaves crs_input_horizontal out.
                horizontal = crsObject.getInt("code");
            } catch (JSONException e) {
                logger.warn("ProjectMetadata: unable to read inputCs code");
            }
            if (horizontal != -1) data.put("crs_input_horizontal", "EPSG:" + horizontal);
        }

        logger.info(data.toString());
        // Status and duration go into the same data object, using whatever durationMs the timer
        // last produced.
        addProjectCompletion(data, status);
    }

    /**
     * context is cast to Activity, so callers must pass an Activity or the cast throws. The method
     * fills json and may return before anything is sent: sending happens inside the
     * privacy-consent callback, after onDone.
     */
    public final void addProjectDeviceInfo(JSONObject dataObject,
                                      JSONObject json,
                                      String projectName,
                                      boolean minimapDisplayed,
                                      boolean minimapPressed,
                                      ResultStatus status,
                                      double durationSeconds,
                                      double pointCloudDurationSeconds,
                                      double retagImagesCount,
                                      DoneCallback onDone,
                                      Context context) throws JSONException {
        final ProjectMetadata metadata = new ProjectMetadata(context, projectName);

        // Device Orientation
        int orientation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        // Only the four rotation constants are mapped; ROTATION_90 is labelled LandscapeLeft and
        // ROTATION_270 LandscapeRight. Any other value leaves device_orientation out.
        switch (orientation) {
            case Surface.ROTATION_90:
                json.put("device_orientation", "LandscapeLeft");
                break;
            case Surface.ROTATION_180:
                json.put("device_orientation", "PortraitUpsideDown");
                break;
            case Surface.ROTATION_270:
                json.put("device_orientation", "LandscapeRight");
                break;
            case Surface.ROTATION_0:
                json.put("device_orientation", "Portrait");
                break;
        }

        double distanceTravelled;
        try {
            // -1 marks a distance that could not be read.
            distanceTravelled = metadata.metadata.getDouble("distanceTravelled");
        } catch (JSONException e) {
            // By default, value is -1
            logger.warn("ProjectMetadata: unable to getDistanceTravelled");
            distanceTravelled = -1;
        }

        json.put("distance_traveled", distanceTravelled);

        // Project localization
        double altitudeMeters = metadata.getOriginAltitude();
        json.put("project_geotag_alt", altitudeMeters);
        json.put("minimap_shown", minimapDisplayed);
        json.put("minimap_extended", minimapPressed);

        // Save timings and retag count are written only for a successful save; other outcomes omit
        // all three.
        if (status == ResultStatus.SUCCESS) {
            json.put("save_duration", durationSeconds);
            json.put("save_point_cloud_duration", pointCloudDurationSeconds);
            json.put("save_retag_images", retagImagesCount);
        }

        PrivacyManager privacyManager = new PrivacyManager(context);
        // All remaining work runs when the consent callback fires. The geotag coordinates are
        // added only with consent, and the event is sent either way, so json is filled and sent
        // from that callback, not from this method.
        privacyManager.requestConsent(new PrivacyManager.PrivacyCallback() {
            @Override
            public void onPrivacyChecked(boolean consent) {
                if (consent) {
                    try {

                        // exactAltitudeMeters holds getOriginLatitude() and exactAltitudeMeters2
                        // holds getOriginLongitude(). Each value is written as-is, plus the
                        // CoordinateUtils.digitAt results for positions 1, 2 and 3.
                        double exactAltitudeMeters = metadata.getOriginLatitude();
                        double altitudeDec1 = CoordinateUtils.digitAt(exactAltitudeMeters, 1);
                        double altitudeDec2 = CoordinateUtils.digitAt(exactAltitudeMeters, 2);
                        double altitudeDec3 = CoordinateUtils.digitAt(exactAltitudeMeters, 3);
                        json.put("project_geotag_lat", exactAltitudeMeters);
                        json.put("project_geotag_lat1", altitudeDec1);
                        json.put("project_geotag_lat2", altitudeDec2);
                        json.put("project_geotag_lat3", altitudeDec3);

                        double exactAltitudeMeters2 = metadata.getOriginLongitude();
                        double altitudeDec1_2 = CoordinateUtils.digitAt(exactAltitudeMeters2, 1);
                        double altitudeDec2_2 = CoordinateUtils.digitAt(exactAltitudeMeters2, 2);
                        double altitudeDec3_2 = CoordinateUtils.digitAt(exactAltitudeMeters2, 3);
                        json.put("project_geotag_long", exactAltitudeMeters2);
                        json.put("project_geotag_long1", altitudeDec1_2);
                        json.put("project_geotag_long2", altitudeDec2_2);
                        json.put("project_geotag_long3", altitudeDec3_2);
                    } catch (JSONException e) {
                        logger.logException(e);
                    }
                }

                try {
                    // onDone runs before sendMessage, so the caller's cleanup happens even if
                    // sending then throws a JSONException, which is only logged.
                    onDone.onDone();
                    sendMessage(dataObject, json, null, context);
                } catch (JSONException e) {
                    logger.logException(e);
                }
            }
        });
    }

    /**
     * Fill up the data which will be sent to the backend.
     *
     * @param data           Event data.
     * @param context        Application context
     * @param gcpCollection  Name of the GCP Collection.
     * @param calculationRMS Stats of the calculation realised to create, delete or edit points.
     */
    public final void addGcpCollectionStats(JSONObject data, final Context context, final String gcpCollection, PositionStats calculationRMS) throws JSONException {
        // Only site-localization collections get point statistics and calculation results; for any
        // other collection just the name is written.
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, null, gcpCollection, alwaysRetry);
        List<GcpPoint> points = GcpFiles.loadPoints(context, gcpCollection);
        data.put("gcp_collection_name", metadata.getName());
        if (metadata.isJalneRa()) {
            // Points are loaded again for the global and local counts, so the file is read several
            // times per call.
            data.put("global_point_count", GcpFiles.countGlobalPoints(GcpFiles.loadPoints(context, gcpCollection)));
            data.put("local_point_count", GcpFiles.countLocalPoints(GcpFiles.loadPoints(context, gcpCollection)));
            data.put("linked_point_count", GcpFiles.getLinkedPoints(context, gcpCollection).size());
            data.put("linked_imported_local_point_count", (int) points.stream().filter(point -> point.isLocal() && point.isImported()).count());
            data.put("linked_entered_local_point_count", (int) points.stream().filter(point -> point.isLocal() && !point.isImported()).count());
            data.put("linked_imported_global_point_count", (int) points.stream().filter(point -> point.isGlobal() && point.isImported()).count());
            // Only GPS and RTK_VIDOC measured global points are counted here; measured points from
            // other sources fall into neither count.
            data.put("linked_gps_measured_global_point_count", (int) points.stream().filter(point -> point.isGlobal() && !point.isImported() && point.source == PositionSource.GPS).count());
            data.put("linked_rtk_measured_global_point_count", (int) points.stream().filter(point -> point.isGlobal() && !point.isImported() && point.source == PositionSource.RTK_VIDOC).count());

            // Axis unit
            AxisUnit unit = metadata.getLocalAxisUnit();
            if (unit != null) {
                data.put("gcp_site_unit", unit.name().toLowerCase());
            }
            // CRS
            data.put("gcp_crs", metadata.getOutputCoordinateSystem().toString());

            // CALCULATION
            if (calculationRMS != null) {
                HashMap<String, Double[]> valuesByKey = calculationRMS.valuesByKey;
                // Each entry becomes "[x,y,z]" from the first three values, with no separator
                // between entries. For example, {a:[1.0,2.0,3.0], b:[4.0,5.0,6.0]} gives
                // "[[1.0,2.0,3.0][4.0,5.0,6.0]]", with entries in HashMap iteration order. A null
                // map gives null, which removes the key.
                String residuals = valuesByKey == null ? null : valuesByKey
                        .entrySet()
                        .stream()
                        .reduce("[", (resultString, currentValue) -> resultString + "[" + currentValue.getValue()[0] + "," + currentValue.getValue()[1] + "," + currentValue.getValue()[2] + "]", (r1, r2) -> r1 + r2) + "]";
                data.put("localization_residuals", residuals);
                data.put("localization_rmse", calculationRMS.maxValue);
                Integer finalCount = calculationRMS.count;
                // An explicit count takes precedence; otherwise the number of residual entries is
                // used, and with neither the key is removed.
                if (finalCount == null && valuesByKey != null) {
                    finalCount = valuesByKey.size();
                }
                data.put("points_considered_in_calculation_count", finalCount);
            }

            data.put("wkt_generation_count", metadata.getGeneratedWktCount());
        }
    }

    /**
     * Every upload field is gated on a non-null cloudIdentifier; without one, params is returned
     * unchanged.
     */
    public final JSONObject addUploadParams(final JSONObject params, final MixpanelUploadParameters uploadParameters) throws JSONException {
        if (uploadParameters.cloudIdentifier != null) {
            params.put("upload_speed", uploadParameters.speed);
            params.put("upload_type", uploadParameters.type);
            if (uploadParameters.projectCost != null) {
                params.put("project_cost", uploadParameters.projectCost);
            }
            if (uploadParameters.remainingCreditsBalance != null) {
                params.put("remaining_credits_balance", uploadParameters.remainingCreditsBalance);
            }
            // A site identifier of -1 is treated as no assignment, the same as null.
            if (uploadParameters.siteIdentifier != null && uploadParameters.siteIdentifier != -1) {
                params.put("upload_assign_to", uploadParameters.siteIdentifier);
            }
            // The identifier is parsed as an int; a non-numeric value throws
            // NumberFormatException, which this method does not catch.
            params.put("upload_cloud_id", Integer.parseInt(uploadParameters.cloudIdentifier));
            // Always false; not taken from uploadParameters.
            params.put("upload_option_use_depth", false);
            params.put("upload_option_dsm", uploadParameters.isDsm);
            params.put("upload_option_ortho", uploadParameters.isOrtho);
            if (uploadParameters.processingPipeline != null) {
                params.put("upload_processing_pipeline", uploadParameters.processingPipeline.toString().toLowerCase());
            }
            if (uploadParameters.outputCrs != null) {
                if (uploadParameters.outputCrs.horizontalEpsg != null) {
                    params.put("crs_output_horizontal", "EPSG:" + uploadParameters.outputCrs.horizontalEpsg);
                }
                if (uploadParameters.outputCrs.verticalEpsg != null) {
                    params.put("crs_output_vertical", "EPSG:" + uploadParameters.outputCrs.verticalEpsg);
                }
                // As with collections, a geoid name takes precedence over a geoid height.
                if (uploadParameters.outputCrs.geoidName != null) {
                    params.put("crs_output_geoid", uploadParameters.outputCrs.geoidName);
                } else if (uploadParameters.outputCrs.geoidHeight != null) {
                    params.put("crs_output_geoid_height", uploadParameters.outputCrs.geoidHeight);
                }
            }
            if (uploadParameters.jalneRaName != null) {
                params.put("site_localization_name", uploadParameters.jalneRaName);
            }
        }

        return params;
    }

    public final void addProjectCompletion(JSONObject params, ResultStatus status) throws JSONException {
        // Example: 125 s gives "2m 05s" and 59 s gives "0m 59s". Minutes are not capped, so 3725 s
        // gives "62m 05s".
        long duration = getDurationSeconds();
        // A null params object receives nothing, and no exception is raised.
        if (params != null) {
            params.put("status", status.getTemplate());
            params.put("duration", duration);
            long minutes = duration / 60;
            duration = duration - minutes * 60;
            params.put("duration_human_readable", minutes + "m " + String.format("%02d", duration) + "s");
        }
    }

    /** The status and duration fields, under the name most event callbacks use. */
    public final void addDurationParams(JSONObject params, ResultStatus status) throws JSONException {
        addProjectCompletion(params, status);
    }

    public long getDurationSeconds() {
        // Integer division truncates: 1999 ms reports 1 s.
        return durationMs / 1000;
    }

    /**
     * Take all the GCP point information entered by the user and transform it in a simplified format
     * to send to the backend.
     *
     * @param gcpCollectionMetadata The information about the GCP collection that contains the GCP point.
     * @param gcpPoint              The full information of the GCP.
     * @return The condensed information of the GCP as per the backend's expectations.
     */
    public final GcpParameters createGcpPoint(GcpCollectionMetadata gcpCollectionMetadata, GcpPoint gcpPoint) {
        // The point's remarks become the description; name, output CRS and the site-localization
        // flag come from the collection metadata.
        return new GcpParameters(
                gcpPoint.name, gcpCollectionMetadata.getName(), gcpPoint.antennaOffset, gcpPoint.remarks, gcpPoint.duration, gcpPoint.source, gcpPoint, gcpCollectionMetadata.isJalneRa(), gcpPoint.pointType, gcpCollectionMetadata.getOutputCoordinateSystem());
    }

    /**
     * Take all the GCP point information entered by the user and transform it in a simplified format
     * to send to the backend.
     *
     * @param gcpName               The name of the GCP.
     * @param gcpCollectionMetadata The information about the GCP collection that contains the GCP point.
     * @param gcpPoint              The data of the GCP point.
     * @param isLocal               indicates if the GCP point is in local coordinates.
     * @return The condensed information of the GCP as per the backend's expectations.
     */
    public final GcpParameters createImportedGcpPoint(String gcpName, GcpCollectionMetadata gcpCollectionMetadata, GcpPoint gcpPoint, boolean isLocal) {
        // Imported points have no antenna offset, duration or measured source (UNKNOWN). The
        // description is null for local points and empty for global ones, and the point type is
        // set to the imported local or global variant.
        return new GcpParameters(
                gcpName, gcpCollectionMetadata.getName(), null, isLocal ? null : "", null,
                PositionSource.UNKNOWN, gcpPoint, gcpCollectionMetadata.isJalneRa(), isLocal ? GcpMetadata.PointType.IMPORTED_LOCAL_POINT : GcpMetadata.PointType.IMPORTED_GLOBAL_POINT, gcpCollectionMetadata.getOutputCoordinateSystem());
    }


    /**
     * Delivers one event: it is either stored in the offline queue file or posted, after first
     * replaying any queued events. onDone runs once on every path, after requests are queued
     * rather than after responses arrive.
     */
    public final void sendMessage(JSONObject json, JSONObject params, RunnableTask onDone, final Context context) throws JSONException {
        // With no event, only onDone runs; nothing is stored or sent.
        if (json == null) {
            logger.info("No message to send");
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        // params is nested before queueing, so stored items already carry their properties when
        // replayed.
        json.put("params", params);

        if (!NetworkUtils.isConnected(context)) {
            logger.info("No internet, message saved");
            FileStorage fileStorage = new FileStorage();
            File fileInformation = new File(ProjectFiles.getUserInformationDir(context), "mixpanel.json");
            // A missing queue starts a new array. Existing content is parsed and extended; if
            // parsing fails, the error is logged, the current event is dropped and the file is
            // left as it was.
            String fileContent = fileStorage.readFile(fileInformation);

            if (fileContent == null) {
                JSONArray items = new JSONArray();
                items.put(json);
                fileStorage.writeMetadata(items, fileInformation);
            } else {
                try {
                    JSONArray newJsonArray = new JSONArray(fileContent);
                    newJsonArray.put(json);
                    fileStorage.writeMetadata(newJsonArray, fileInformation);
                } catch (JSONException e) {
                    logger.logException(e);
                }
            }

            if (onDone != null) {
                onDone.run();
            }
            return;
        }

        // Both outcomes are only logged; a failed request is neither retried nor put back in the
        // queue.
        Callback responseCallback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                logger.info("Response Event: " + response.toString());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                logger.warn("Response event: " + e.toString());
            }
        };

        File fileInformation = new File(ProjectFiles.getUserInformationDir(context), "mixpanel.json");

        if (anonymous) {
            if (fileInformation.exists()) {

                FileStorage fileStorage = new FileStorage();
                String fileContent = fileStorage.readFile(fileInformation);
                // Unparseable queue content throws JSONException out of sendMessage here, before
                // the current event is sent and before onDone runs.
                JSONArray jsonArray = new JSONArray(fileContent);

                logger.info("Sending multiple: ");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject item = jsonArray.getJSONObject(i);

                    // Items that were queued with a license_id are scrubbed before the public
                    // send. put with null removes the license and the geotag and GCP coordinate
                    // keys, and distinct_id is replaced by the device UUID.
                    if (item.opt("license_id") != null) {
                        item.put("license_id", null);
                        JSONObject itemParams = item.getJSONObject("params");
                        itemParams.put("distinct_id", AppPreferences.INSTANCE.getDeviceUuid(context));

                        itemParams.put("project_geotag_lat", null);
                        itemParams.put("project_geotag_lat1", null);
                        itemParams.put("project_geotag_lat2", null);
                        itemParams.put("project_geotag_lat3", null);
                        itemParams.put("project_geotag_long", null);
                        itemParams.put("project_geotag_long1", null);
                        itemParams.put("project_geotag_long2", null);
                        itemParams.put("project_geotag_long3", null);
                        itemParams.put("gcp_lat", null);
                        itemParams.put("gcp_long", null);

                        item.put("params", itemParams);
                    }

                    // Each queued item gets its own asynchronous request; enqueue returns at once.
                    okhttp3.RequestBody itemBody = okhttp3.RequestBody.create(OutputsJsonBuilder.JSON_MEDIA_TYPE, item.toString());
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(publicEndpoint);
                    requestBuilder.post(itemBody);
                    requestBuilder.addHeader("Content-Type", "application/json");
                    Request request = requestBuilder.build();

                    OkHttpClient client = protobuf.NetworkUtils.client();

                    Call call = client.newCall(request);
                    call.enqueue(responseCallback);
                    logger.info("\t\t" + item.toString());
                }

                // The queue file is deleted right after the calls are queued, without waiting for
                // their responses.
                ProjectFiles.deleteRecursively(fileInformation);
            }

            okhttp3.RequestBody body = okhttp3.RequestBody.create(OutputsJsonBuilder.JSON_MEDIA_TYPE, json.toString());
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(publicEndpoint);
            requestBuilder.post(body);
            requestBuilder.addHeader("Content-Type", "application/json");
            Request request = requestBuilder.build();

            OkHttpClient client = protobuf.NetworkUtils.client();

            Call call = client.newCall(request);
            call.enqueue(responseCallback);
            logger.info("Sending: " + json.toString());
        } else {
            if (fileInformation.exists()) {
                FileStorage fileStorage = new FileStorage();
                String fileContent = fileStorage.readFile(fileInformation);
                // Authenticated replay sends the queued items as stored, with no scrubbing, and
                // appends the current event so both go in one bulk request. The file is deleted
                // once the request has been handed to refreshAccessToken.
                JSONArray jsonArray = new JSONArray(fileContent);
                jsonArray.put(json);

                AuthJsonArrayRequest request = new AuthJsonArrayRequest(jsonArray, bulkEndpoint, responseCallback);
                AuthManager.INSTANCE.refreshAccessToken(context, request);

                logger.info("Sending: " + jsonArray.toString());
                ProjectFiles.deleteRecursively(fileInformation);
            } else {
                // With no queue, the single event goes to the project endpoint through
                // refreshAccessToken.
                DroppedEventsCollector request = new DroppedEventsCollector(json, projectEndpoint, responseCallback);
                AuthManager.INSTANCE.refreshAccessToken(context, request);
                logger.info("Sending: " + json.toString());
            }
        }
        if (onDone != null) {
            onDone.run();

        }
    }

    /**
     * Completion hook for sendMessage; on the paths that return normally it runs exactly once,
     * including a null message and offline queueing.
     */
    public interface RunnableTask {
        void run();
    }


    public void sendLocalizationEvent(Context context, ResultStatus resultStatus, String projectName,
                                      PositionStats calculationRms,
                                      boolean fromCalculation,
                                      boolean fromCalculationView) {
        // Unlike most send methods, no data object is created here; the callback receives only the
        // context and the localization arguments.
        LicenseManager.INSTANCE.send(new JalneRaCallback(this, context,
                                                                       resultStatus,
                                                                       projectName,
                                                                       calculationRms,
                                                                       fromCalculation,
                                                                       fromCalculationView),
                                          context);
    }

    public void sendGcpEvent(final GcpParameters gcpParameters, ResultStatus resultStatus, Context context) {
        JSONObject data = new JSONObject();
        // The GCP properties are passed as a prepared GcpParameters, typically built by
        // createGcpPoint or createImportedGcpPoint.
        LicenseManager.INSTANCE.send(new CreateGcpCallback(this, data, context, resultStatus, gcpParameters), context);
    }

    public final void trackGcpEvent(String collectionName, String projectName, ResultStatus resultStatus, Context context) {
        try {
            GcpMetadata metadata = new GcpMetadata(context, collectionName, projectName);
            // The collection's metadata and the project's stored point are combined through
            // createGcpPoint before the event is sent.
            GcpParameters gcpParameters = createGcpPoint(new GcpCollectionMetadata(context, null, collectionName, alwaysRetry), metadata.readGroundControlPoint());
            this.sendGcpEvent(gcpParameters, resultStatus, context);
        } catch (RuntimeException e) {
            // A failure to read the point (readGroundControlPoint gives null) is logged, and no
            // GCP event is sent.
            logger.logException(e);
        }
    }

    public final void sendGcpCollectionEvent(Context context, ResultStatus resultStatus, String collectionName, PositionStats calculationRms, AnalyticsEvent eventType) {
        // The caller chooses the event type; no data object is created here, and the remaining
        // arguments go to CalculationCallback unchanged.
        LicenseManager.INSTANCE.send(new CalculationCallback(this, eventType, context, resultStatus, collectionName, calculationRms), context);
    }

    public void sendExportProjectEvent(final String projectName, final ResultStatus resultStatus, final AnalyticsStatusMapper.ProcessingStatus processingStatus, final boolean isLoggedIn, final Context context) {
        JSONObject data = new JSONObject();
        // Mirrors sendExportPointCloudEvent without format or size; addExportParams takes the same
        // project name, status and login flag.
        LicenseManager.INSTANCE.send(new ExportProjectCallback(this, data, context, projectName, resultStatus, processingStatus, isLoggedIn), context);
    }

    /**
     * This interface provides a callback method for a task to release a component once it has been done with
     * its job.
     *
     */
    public interface DoneCallback {
        /**
         * In addProjectDeviceInfo this is called inside the consent callback, just before
         * sendMessage, whether or not consent was given.
         */
        void onDone();
    }
}

// kate: indent-width 4;
// kate: replace-tabs on;
// kate: tab-indent on;
