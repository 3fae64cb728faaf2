/*
 * Runs one MideDex geo-fit pass for a tag capture. It picks an origin location and AR pose from
 * the saving parameters, appends session records to the capture log, configures a ZenriVikExporter
 * with a camera offset and thresholds, runs it with the project's GPS CSV, and turns the outcome
 * into a TagStatus for the listener. Inputs arrive as untyped Objects cast inside run, so
 * mismatched constructor arguments throw ClassCastException there. Preferences are read afresh on
 * every run. Outcomes reach the listener through handleStatus; only failures outside the final try
 * block, such as a null session log, propagate from run.
 */
package app.tasks;

import android.location.Location;
import android.os.Bundle;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AuthManager;
import capture.CaptureInfo;
import satellite.Characteristic;
import util.CoordinateUtils;
import db.MideDexLibrary;
import db.ImageLocation;
import app.geometry.Vector3;
import app.gnss2.RtkLocation;
import me.NamedLink;
import logging.Logger2;
import matrix4.Matrix4;
import app.prefs.AppPreferences;
import app.saving.MideDexParameters;
import app.saving.SavingProjectInputParameters;
import app.storage2.ProjectFiles;
import app.tracking.ArFrameState;
import capture.processing.TagResultProcessor;
import capture.processing.TagStatusHandler;
import midedex.log.SessionLog;
import zenrivik.ZenriVikExporter;
import com.gardelio.location.LocationSources;

/**
 * Kind 0 forwards a fixed-rate tick. Any other kind runs the MideDex pass for a tag and reports the
 * outcome through the listener.
 */
public final class MideDexRunnable implements Runnable {

    /**
     * Cast in run to TagStatusHandler; its context feeds the auth check, the preference reads and
     * the project file lookups.
     */
    public final Object target;
    /**
     * Cast to SavingProjectInputParameters, which supplies the trackers, position source, session
     * log, image list and project name.
     */
    public final Object argument;
    /**
     * Cast to TagStatusHandler.Listener and then to TagResultProcessor at every status report, so
     * a listener of any other type throws ClassCastException at its first report.
     */
    public final Object callback;
    /**
     * run has only a default branch, so every kind value takes the same path.
     */
    public final int kind;

    /**
     * Stores the four values unchecked; a null or mistyped one only fails when run casts or
     * dereferences it.
     */
    public MideDexRunnable(Object target, Object argument, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                TagStatusHandler handler = (TagStatusHandler) target;
                SavingProjectInputParameters params = (SavingProjectInputParameters) argument;
                TagStatusHandler.Listener listener = (TagStatusHandler.Listener) callback;
                Objects.requireNonNull(handler);
                // Read once here and reused both for the mock threshold choice and as an argument
                // to exporter.run.
                boolean internalUser = AuthManager.INSTANCE.isInternalUser(handler.context);
                Location location = params.locationTracker.bestLocation;
                LocationSources.PositionSource gpsType = params.gpsType;
                LocationSources.PositionSource rtkVidoc = LocationSources.PositionSource.RTK_VIDOC;
                RtkLocation vidocLocation;
                // With the RTK_VIDOC source and a fix from its tracker, a fresh Location built
                // from that fix replaces the best location; without that fix the best location is
                // kept.
                if (gpsType == rtkVidoc && (vidocLocation = params.vidocLocationTracker.location) != null) {
                    location = new Location("");
                    location.setLatitude(vidocLocation.latitude);
                    location.setLongitude(vidocLocation.longitude);
                    location.setAltitude(vidocLocation.altitude);
                } else if (location == null) {
                    location = new Location("");
                    location.setLatitude(0.d);
                    location.setLongitude(0.d);
                }
                ArFrameState arFrame = params.locationTracker.bestLocationPose;
                // The pose comes from the tracker matching the origin: the RTK_VIDOC tracker's
                // best-fix pose, otherwise the pose stored with the best location.
                ArFrameState pose = params.gpsType == rtkVidoc ? params.vidocLocationTracker.bestFixPose : arFrame;
                // Without a pose nothing is written to the session log, and the listener gets
                // MISSING_POSE with null parameters.
                if (pose == null) {
                    Object[] logArgs = new Object[0];
                    Logger2.INSTANCE.log("Cannot apply MideDex, missing pose data", logArgs);
                    TagStatusHandler.TagStatus status = TagStatusHandler.TagStatus.MISSING_POSE;
                    ((TagResultProcessor) listener).handleStatus(status, null);
                } else {
                    AppPreferences prefs = AppPreferences.INSTANCE;
                    // The offset must hold at least three entries, since indexes 0 to 2 are read
                    // below.
                    float[] offset = prefs.getRtkOffset(handler.context);
                    // For plain GPS the offset is zeroed in place, so the gpsConfiguration record,
                    // the exporter offset and the mideDexApply record all carry 0, 0, 0.
                    if (params.gpsType == LocationSources.PositionSource.GPS) {
                        Arrays.fill(offset, 0.f);
                    }
                    // Used only in the gpsConfiguration record.
                    int minElevation = prefs.getIntPref(AppPreferences.vidocElevationAngle, handler.context);
                    SessionLog sessionLog = params.catchLog;
                    // Coordinates come from whichever Location was chosen above, so the zero
                    // fallback logs latitude and longitude 0.
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    double altitude = location.getAltitude();
                    double poseX = pose.positionX;
                    double poseY = pose.positionY;
                    float poseZ = pose.positionZ;
                    // A null session log throws here, before any record is written and outside the
                    // try that reports failures.
                    Objects.requireNonNull(sessionLog);
                    // Session records are appended in this order: gpsOriginUpdate,
                    // gpsConfiguration, one photoUpdated per image, then mideDexApply.
                    JSONObject root = new JSONObject();
                    JSONObject originUpdate = new JSONObject();
                    try {
                        // org.json rejects NaN and infinite doubles; if any put here throws, the
                        // error is logged, root.put is never reached, and an empty object is
                        // appended instead.
                        originUpdate.put("time", sessionLog.converter.currentTimestamp())
                                .put("latitude", latitude)
                                .put("longitude", longitude)
                                .put("altitude", altitude)
                                .put("x", poseX)
                                .put("y", poseY)
                                .put("z", (double) poseZ);
                        root.put("gpsOriginUpdate", originUpdate);
                    } catch (JSONException e) {
                        Logger2.INSTANCE.logError(e);
                    }
                    sessionLog.appendToFile(root);
                    LocationSources.PositionSource source = params.gpsType;
                    // isRTK is true only for RTK_VIDOC and RTK_MOCK; GPS and any other source log
                    // false.
                    boolean rtk = source == LocationSources.PositionSource.RTK_VIDOC
                            || source == LocationSources.PositionSource.RTK_MOCK;
                    SessionLog converterLog = params.catchLog;
                    Objects.requireNonNull(converterLog);
                    JSONObject gpsRoot = new JSONObject();
                    JSONObject gpsConfig = new JSONObject();
                    try {
                        JSONObject antennaOffset = new JSONObject();
                        antennaOffset.put("x", offset[0]);
                        antennaOffset.put("y", offset[1]);
                        antennaOffset.put("z", offset[2]);
                        JSONArray constellations = new JSONArray();
                        // Each constellation whose satellite flag preference is set is listed, in
                        // the order of Characteristic.values(); with none set the array stays
                        // empty.
                        for (Characteristic characteristic : Characteristic.values()) {
                            AppPreferences prefs2 = AppPreferences.INSTANCE;
                            // This lookup uses the session log's context, not the handler's.
                            if (prefs2.getBooleanPref(prefs2.getVidocSatelliteFlag(characteristic.name()), converterLog.context)) {
                                constellations.put(characteristic);
                            }
                        }
                        gpsConfig.put("isRTK", rtk)
                                .put("antennaOffset", antennaOffset)
                                .put("minimumElevationAngle", minElevation)
                                .put("activeConstellations", constellations);
                        gpsRoot.put("gpsConfiguration", gpsConfig);
                    } catch (JSONException e) {
                        Logger2.INSTANCE.logError(e);
                    }
                    converterLog.appendToFile(gpsRoot);
                    // One photoUpdated record per image, in list order; an empty list writes none.
                    // Each timestamp is taken before that record's JSON is built.
                    for (NamedLink link : params.updatedImageInfo) {
                        SessionLog linkLog = params.catchLog;
                        String imageName = link.label;
                        Matrix4 matrix = link.target;
                        BigDecimal decimal = linkLog.converter.currentTimestamp();
                        JSONObject photoRoot = new JSONObject();
                        JSONObject photoInfo = new JSONObject();
                        JSONObject gpsInfo = new JSONObject();
                        try {
                            Objects.requireNonNull(linkLog.converter);
                            // Each image's geographic position comes from CaptureInfo given its
                            // matrix, the chosen pose and the origin location; exceptions other
                            // than JSONException raised here escape run.
                            Location captured = new CaptureInfo(matrix, pose, location, null).compute();
                            gpsInfo.put("latitude", captured.getLatitude())
                                    .put("longitude", captured.getLongitude())
                                    .put("altitude", captured.getAltitude());
                            JSONArray transform = new JSONArray();
                            // transformMatrix lists every float of the converter's array form of
                            // the matrix, in that array's order.
                            float[] rows = linkLog.converter.toMatrixArray(matrix);
                            for (float value : rows) {
                                transform.put(value);
                            }
                            photoInfo.put("time", decimal)
                                    .put("imageName", imageName)
                                    .put("transformMatrix", transform)
                                    .put("gps", gpsInfo);
                            // Rotation components map x to pitch, y to yaw and z to roll.
                            Vector3 angles = CoordinateUtils.toRotationAngles(matrix);
                            JSONObject rotation = new JSONObject();
                            rotation.put("pitch", angles.x);
                            rotation.put("yaw", angles.y);
                            rotation.put("roll", angles.z);
                            photoInfo.put("rotation", rotation);
                            photoRoot.put("photoUpdated", photoInfo);
                        } catch (JSONException e) {
                            Logger2.INSTANCE.logError(e);
                        }
                        // Appended even if building failed partway, since photoRoot.put comes
                        // last; a failed record is logged as an empty object.
                        linkLog.appendToFile(photoRoot);
                    }
                    ZenriVikExporter exporter = new ZenriVikExporter();
                    float offsetX = offset[0];
                    float offsetY = offset[1];
                    float offsetZ = offset[2];
                    LocationSources.PositionSource gpsSource = params.gpsType;
                    LocationSources.PositionSource gpsOnly = LocationSources.PositionSource.GPS;
                    // GPS hands the zeroed offset straight to the exporter. Other sources divide
                    // each entry by 100 and add 0.0357 to x: an offset of 2, 1, 5 becomes 0.0557,
                    // 0.01, 0.05.
                    if (gpsSource == gpsOnly) {
                        exporter.setCameraOffset(offsetX, offsetY, offsetZ);
                    } else {
                        MideDexLibrary.Vector3f.Vector3fByValue cameraOffset = new MideDexLibrary.Vector3f.Vector3fByValue();
                        exporter.cameraOffset = cameraOffset;
                        cameraOffset.x = 0.0357f + offsetX / 100.f;
                        cameraOffset.y = offsetY / 100.f;
                        cameraOffset.z = offsetZ / 100.f;
                    }
                    // The exporter's directory argument comes from getGpsDir, while the CSV passed
                    // with it comes from getProjectDir.
                    File projectGpsDir = ProjectFiles.getGpsDir(handler.context, params.projectName);
                    SessionLog eventLog = params.catchLog;
                    // Any source other than GPS, including RTK_MOCK, is logged with type rtk.
                    boolean equalsGps = params.gpsType.equals(gpsOnly);
                    Objects.requireNonNull(eventLog);
                    JSONObject eventRoot = new JSONObject();
                    JSONObject eventInfo = new JSONObject();
                    try {
                        eventInfo.put("time", eventLog.converter.currentTimestamp());
                        eventInfo.put("type", equalsGps ? "gps" : "rtk");
                        JSONObject cameraOffsetJson = new JSONObject();
                        cameraOffsetJson.put("x", offset[0]);
                        cameraOffsetJson.put("y", offset[1]);
                        cameraOffsetJson.put("z", offset[2]);
                        eventInfo.put("cameraOffset", cameraOffsetJson);
                        eventRoot.put("mideDexApply", eventInfo);
                    } catch (JSONException e) {
                        Logger2.INSTANCE.logError(e);
                    }
                    // Appended before the exporter runs, so this record exists even when the fit
                    // later fails.
                    eventLog.appendToFile(eventRoot);
                    Object[] logArgs1 = new Object[0];
                    Logger2.Dispatcher logger = Logger2.INSTANCE;
                    logger.log("ApplyMideDex - mideDexApplyEvent", logArgs1);
                    // Any exception from here on, including one thrown by the listener, lands in
                    // the catch below and yields TAG_WITHOUT_GEO_FIT, so a listener that throws is
                    // called a second time.
                    try {
                        File gpsDir = ProjectFiles.getProjectDir(handler.context, params.projectName);
                        File gpsFile = new File(gpsDir, "gps_positions.csv");
                        logger.log("ApplyMideDex - getGPSFile");
                        // Only RTK_VIDOC switches to its own CSV in the same project directory;
                        // every other source uses gps_positions.csv.
                        if (params.gpsType.equals(LocationSources.PositionSource.RTK_VIDOC)) {
                            File vidocDir = ProjectFiles.getProjectDir(handler.context, params.projectName);
                            gpsFile = new File(vidocDir, "vigramGPS.csv");
                            logger.log("ApplyMideDex - getVidocGPSFile");
                        }
                        // Internal users on RTK_MOCK get this full threshold set; fields not
                        // assigned keep a new ThresholdsByValue's defaults. RTK_VIDOC and sources
                        // named in neither branch leave zenriVikOptions untouched.
                        if (internalUser && params.gpsType.equals(LocationSources.PositionSource.RTK_MOCK)) {
                            MideDexLibrary.Thresholds.ThresholdsByValue thresholds = new MideDexLibrary.Thresholds.ThresholdsByValue();
                            thresholds.rigidFitBestMaxXYAccuracy = 0.2f;
                            thresholds.rigidFitBestMaxZAccuracy = 0.2f;
                            thresholds.rigidFitMediumMaxXYAccuracy = 0.5f;
                            thresholds.rigidFitMediumMaxZAccuracy = 1.0f;
                            thresholds.rigidFitBadMaxXYAccuracy = 2.5f;
                            thresholds.rigidFitBadMaxZAccuracy = 2.5f;
                            thresholds.rigidFitGpsMaxXYAccuracy = 5.0f;
                            thresholds.mergeMinAccuracy = 0.1f;
                            thresholds.mergeMaxAccuracy = 0.2f;
                            thresholds.mergeArAccuracy = 0.2f;
                            exporter.zenriVikOptions = thresholds;
                            logger.log("ApplyMideDex - mideDexHelper setThresholds with viDoc");
                        }
                        // Evaluates as (!internalUser && RTK_MOCK) || GPS, so GPS disables
                        // ZenriVik for every user. This branch and the one above never both
                        // apply.
                        if (!internalUser && params.gpsType.equals(LocationSources.PositionSource.RTK_MOCK)
                                || params.gpsType.equals(LocationSources.PositionSource.GPS)) {
                            MideDexLibrary.Thresholds.ThresholdsByValue thresholds = new MideDexLibrary.Thresholds.ThresholdsByValue();
                            thresholds.enableZenriVik = false;
                            exporter.zenriVikOptions = thresholds;
                            logger.log("ApplyMideDex - mideDexHelper setThresholds with mock or GPS");
                        }
                        // This boolean is only a first verdict: it is overridden below when no
                        // logs come back.
                        boolean processed = exporter.run(projectGpsDir, gpsFile, params.catchLog,
                                params.gpsType, internalUser);
                        logger.log("ApplyMideDex - processGeoLocations: " + processed);
                        String[] logs = exporter.logs;
                        // Missing logs count as failure even when run returned true; when present,
                        // each line is copied into the session log in order.
                        if (logs != null) {
                            for (String logLine : logs) {
                                params.catchLog.logMessage(logLine);
                            }
                            Object[] logArgs2 = new Object[0];
                            Logger2.INSTANCE.log("ApplyMideDex - mideDexLogEvent", logArgs2);
                        } else {
                            processed = false;
                        }
                        // Geospatial on with MideDex geospatial off yields NO_TAG, whatever the
                        // MideDex result.
                        if (AppPreferences.INSTANCE.getBooleanPref(AppPreferences.useGeoSpatial, handler.context)
                                && !AppPreferences.INSTANCE.getBooleanPref(AppPreferences.useMidedexGeoSpatial, handler.context)) {
                            Object[] logArgs3 = new Object[0];
                            Logger2.INSTANCE.log("ApplyMideDex - Geospatial, use normal tag", logArgs3);
                            TagStatusHandler.TagStatus normalTag = TagStatusHandler.TagStatus.NO_TAG;
                            ((TagResultProcessor) listener).handleStatus(normalTag, null);
                        } else if (!processed) {
                            Object[] logArgs4 = new Object[0];
                            Logger2.INSTANCE.log("ApplyMideDex- MideDex failed, using normal workflow", logArgs4);
                            TagStatusHandler.TagStatus fallbackTag = TagStatusHandler.TagStatus.TAG_WITHOUT_GEO_FIT;
                            ((TagResultProcessor) listener).handleStatus(fallbackTag, null);
                        } else {
                            ImageLocation[] arFittedLocations = exporter.locationsArFitted;
                            ImageLocation[] zenriVikLocations = exporter.locationsZenriVik;
                            Object[] logArgs5 = new Object[0];
                            Logger2.Dispatcher logger2 = Logger2.INSTANCE;
                            logger2.log("ApplyMideDex- getLocations", logArgs5);
                            // Positions are preferred in this order: ZenriVik, then AR-fitted,
                            // then GPS-AR-corrected. The last is passed on without a null check.
                            if (zenriVikLocations == null && arFittedLocations != null) {
                                params.catchLog.logMessage("Fallback MideDex positions from ARFitted");
                                logger2.log("ApplyMideDex- Fallback MideDex positions from ARFitted");
                                zenriVikLocations = arFittedLocations;
                            } else if (zenriVikLocations != null) {
                                params.catchLog.logMessage("Using ZenriVik positions");
                                logger2.log("ApplyMideDex- Using ZenriVik positions");
                            } else {
                                arFittedLocations = exporter.locationsGpsArCorrected;
                                params.catchLog.logMessage("Fallback MideDex positions from GPSARCorrected");
                                logger2.log("ApplyMideDex- Fallback MideDex positions from GPSARCorrected");
                                zenriVikLocations = arFittedLocations;
                            }
                            // Both sampled arrays go to MideDexParameters as returned, null
                            // included.
                            ImageLocation[] gpsOffsetSampled = exporter.locationsGpsOffsetSampled;
                            ImageLocation[] gpsRawSampled = exporter.locationsGpsRawSampled;
                            logger2.log("ApplyMideDex- getLocationsGpsSampled");
                            String mockProvider;
                            // mockProvider stays null for a fix that is not flagged as mock; a
                            // mock fix without a mockProvider extra is named Unknown.
                            if (location.isFromMockProvider()) {
                                Bundle extras = location.getExtras();
                                if (extras != null && extras.containsKey("mockProvider")) {
                                    mockProvider = extras.getString("mockProvider");
                                } else {
                                    mockProvider = "Unknown";
                                }
                            } else {
                                mockProvider = null;
                            }
                            logger2.log("ApplyMideDex- getMockProviderApp");
                            // Spaces are removed from the provider name, e.g. Mock GPS App becomes
                            // MockGPSApp; null stays null.
                            String mockProviderApp = mockProvider != null ? mockProvider.replace(" ", "") : mockProvider;
                            // RTK_VIDOC always reports a fixed provider name, whatever the mock
                            // flag says.
                            String providerName = params.gpsType.equals(LocationSources.PositionSource.RTK_VIDOC) ? "viDoc" : mockProviderApp;
                            ArrayList<NamedLink> photos = params.updatedImageInfo;
                            logger2.log("ApplyMideDex- getUpdatedImageInfo");
                            TagStatusHandler.TagStatus tagWithFit = TagStatusHandler.TagStatus.TAG_WITH_GEO_FIT;
                            SessionLog resultLog = params.catchLog;
                            File sessionRoot = params.sessionRootDirectory;
                            // The origin handed to the listener is the exporter's own gpsOrigin,
                            // separate from the Location used for the session records.
                            MideDexLibrary.GeoOrigin.GeoOriginByValue origin = exporter.gpsOrigin;
                            boolean isGps = params.gpsType == LocationSources.PositionSource.GPS;
                            // Success gives the listener TAG_WITH_GEO_FIT plus the chosen
                            // positions, the sampled GPS arrays, the exporter origin, the provider
                            // name, and the same origin location and pose used for the records.
                            MideDexParameters fitParams = new MideDexParameters(resultLog, sessionRoot, photos, origin, zenriVikLocations,
                                    gpsOffsetSampled, gpsRawSampled, isGps, providerName, location, pose);
                            ((TagResultProcessor) listener).handleStatus(tagWithFit, fitParams);
                        }
                    } catch (Exception failure) {
                        // The exception's toString goes only into a plain log line; the session
                        // log does not receive it.
                        String failureMessage = "MideDex failed, using normal workflow - Exception: " + failure;
                        Object[] logArgs6 = new Object[0];
                        Logger2.INSTANCE.log(failureMessage, logArgs6);
                        TagStatusHandler.TagStatus failedTag = TagStatusHandler.TagStatus.TAG_WITHOUT_GEO_FIT;
                        ((TagResultProcessor) listener).handleStatus(failedTag, null);
                    }
                }
                return;
            }
        }
    }
}
