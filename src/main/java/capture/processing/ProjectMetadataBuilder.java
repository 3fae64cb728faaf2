/*
 * Builds the project's metadata JSON from the save request, app preferences and the GNSS
 * connection state, then saves it through ProjectMetadata. Each field is added in its own try
 * block, so a JSONException is logged and only that field is dropped while the rest are still
 * written. ConnectionManager.instance.isConnected is read separately for the origin, the
 * capture-origin pose, the accuracy statistics and the NTRIP details, and each time it chooses
 * between the RTK tracker (request.vidocLocationTracker) and the device tracker
 * (request.locationTracker). The boolean result is whatever saveToFile returns.
 */
package capture.processing;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import app.cloud.projects.ProjectsApi;
import app.gnss2.ConnectionManager;
import app.gnss2.RtkLocation;
import app.prefs.AppPreferences;
import app.project2.ProjectMetadata;
import app.saving.SavingProjectInputParameters;
import app.tracking.ArFrameState;
import util.CoordinateUtils;
import buffers.DataBuffer;
import logging.Logger2;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectMetadataBuilder {
    public Context context;

    public ProjectMetadataBuilder(Context context) {
        this.context = context;
    }

    /**
     * Preconditions: request.locationTracker and request.gpsType must be non-null. When connected,
     * request.vidocLocationTracker, ConnectionManager's connectionParams and bluetoothDevice, and
     * the chosen accuracy buffer must also be non-null. Only JSONException is caught, so a
     * NullPointerException from any of these escapes the method.
     */
    public boolean buildMetadata(SavingProjectInputParameters request) {
        ProjectMetadata projectMetadata = new ProjectMetadata(context, request.creationDateAsString);

        // A fresh random id is made on every call, so building twice for one project gives two
        // different ids.
        String uuid = UUID.randomUUID().toString();
        try {
            projectMetadata.metadata.put("id", uuid);
        } catch (JSONException e) {
            Logger2.logger.warn("ProjectMetadata: unable to addUUID");
        }

        // New projects start in the UNKNOWN processing state with no remote images counted.
        projectMetadata.setProcessingState(ProjectsApi.ProjectState.UNKNOWN);

        projectMetadata.setRemoteImagesCount(0);

        // The calendar uses the default time zone, as the readers of
        // dateCreated do, and the millisecond field is cleared, so the reference is exactly local
        // midnight.
        Calendar middleOf2001 = Calendar.getInstance();
        middleOf2001.set(2001, Calendar.JANUARY, 1, 0, 0, 0);
        middleOf2001.set(Calendar.MILLISECOND, 0);

        // Creation date in seconds relative to 2001-01-01
        double creationDateSeconds = (request.projectDateCreated.getTime() - middleOf2001.getTime().getTime()) / 1000.0;
        try {
            // The difference is in milliseconds, and dividing by 1000.0 keeps fractions: a
            // creation time 1500 ms after the reference is stored as 1.5. Creation times before
            // the reference give negative values.
            projectMetadata.metadata.put("dateCreated", creationDateSeconds);
        } catch (JSONException e) {
            Logger2.logger.warn("ProjectMetadata: unable to addCreationDate");
        }

        String triggerType;
        // The isOverlapTrigger preference picks the trigger label. The distance and angle
        // thresholds are written whichever label is chosen.
        if (AppPreferences.instance.getBoolean(AppPreferences.isOverlapTrigger, context)) {
            triggerType = "Image Movement";
        } else {
            triggerType = "Device Pose";
        }

        // The overlap preference is a whole percentage scaled to a fraction, e.g. 80 becomes 0.8.
        double overlapThreshold = ((double) AppPreferences.instance.getInt(AppPreferences.overlapValue, context)) / 100.0;
        double distanceThresholdMeters = request.distanceThreshold;
        double angleThresholdDegrees = request.angleThreshold;

        JSONObject trigger = new JSONObject();
        try {
            trigger.put("triggerType", triggerType);
            trigger.put("distanceThresholdMeters", distanceThresholdMeters);
            trigger.put("angleThresholdDegrees", angleThresholdDegrees);
            trigger.put("overlapThreshold", overlapThreshold);
            projectMetadata.metadata.put("trigger", trigger);
        } catch (JSONException e) {
            Logger2.logger.warn("ProjectMetadata: unable to addTrigger");
        }

        // Stands in when no best device location exists, so an origin with latitude and longitude
        // 0 is still written.
        var dummyLocation = new Location("");
        dummyLocation.setLatitude(0.0);
        dummyLocation.setLongitude(0.0);

        Location gpsLocation = request.locationTracker.bestLocation;
        if (gpsLocation == null) {
            gpsLocation = dummyLocation;
        }

        // When connected, an available RTK fix takes priority. Without one, the device location
        // (or the 0,0 fallback) is written in the same shape as in the unconnected branch.
        if (ConnectionManager.instance.isConnected) {
            RtkLocation rtkLocation = request.vidocLocationTracker.location;
            if (rtkLocation != null) {
                JSONObject origin = new JSONObject();
                try {
                    origin.put("verticalAccuracy", rtkLocation.verticalAccuracy);
                    origin.put("horizontalAccuracy", rtkLocation.horizontalAccuracy);
                    // Milliseconds since the epoch, as the device branches write Location.getTime().
                    origin.put("timestamp", rtkLocation.time.getTime());
                    origin.put("latitude", rtkLocation.latitude);
                    origin.put("longitude", rtkLocation.longitude);
                    origin.put("altitude", rtkLocation.altitude);
                    projectMetadata.metadata.put("origin", origin);
                } catch (JSONException e) {
                    Logger2.logger.warn("ProjectMetadata: unable to addOrigin");
                }
            } else {
                JSONObject origin = new JSONObject();
                try {
                    origin.put("verticalAccuracy", gpsLocation.getVerticalAccuracyMeters());
                    origin.put("horizontalAccuracy", gpsLocation.getAccuracy());
                    origin.put("timestamp", gpsLocation.getTime());
                    origin.put("latitude", gpsLocation.getLatitude());
                    origin.put("longitude", gpsLocation.getLongitude());
                    origin.put("altitude", gpsLocation.getAltitude());
                    projectMetadata.metadata.put("origin", origin);
                } catch (JSONException e) {
                    Logger2.logger.warn("ProjectMetadata: unable to addOrigin");
                }
            }
        } else {
            JSONObject origin = new JSONObject();
            try {
                origin.put("verticalAccuracy", gpsLocation.getVerticalAccuracyMeters());
                origin.put("horizontalAccuracy", gpsLocation.getAccuracy());
                origin.put("timestamp", gpsLocation.getTime());
                origin.put("latitude", gpsLocation.getLatitude());
                origin.put("longitude", gpsLocation.getLongitude());
                origin.put("altitude", gpsLocation.getAltitude());
                projectMetadata.metadata.put("origin", origin);
            } catch (JSONException e) {
                Logger2.logger.warn("ProjectMetadata: unable to addOrigin");
            }
        }

        // By default this is the pose stored with the device tracker's best location. When
        // connected, it is replaced by the RTK tracker's bestFixPose even if that is null, in
        // which case 0,0 is written.
        ArFrameState cameraInformation = request.locationTracker.bestLocationPose;

        if (ConnectionManager.instance.isConnected) {
            cameraInformation = request.vidocLocationTracker.bestFixPose;
        }

        JSONArray captureOrigin = new JSONArray();
        try {
            if (cameraInformation != null) {
                // Only the X and Y of the pose are stored. A null pose yields [0.0, 0.0].
                captureOrigin.put(cameraInformation.positionX);
                captureOrigin.put(cameraInformation.positionY);
            } else {
                captureOrigin.put(0f);
                captureOrigin.put(0f);
            }
            projectMetadata.metadata.put("captureOrigin", captureOrigin);
        } catch (JSONException e) {
            Logger2.logger.warn("ProjectMetadata: unable to addCaptureOrigin");
        }

        // The capture count is taken from captureCountAfterPause, not from imagesCount, which is
        // stored separately as initial_image_count.
        int captureCount = request.captureCountAfterPause;
        try {
            projectMetadata.metadata.put("captureCount", captureCount);
        } catch (JSONException e) {
            Logger2.logger.warn("ProjectMetadata: unable to addCaptureCount");
        }

        int imagesCount = request.imagesCount;
        try {
            projectMetadata.metadata.put("initial_image_count", imagesCount);
        } catch (JSONException e) {
            Logger2.logger.warn("ProjectMetadata: unable to addInitialImageCount");
        }

        // Preference values read here are the defaults that survive for any gpsType not listed in
        // the switch below.
        int epsgCode = AppPreferences.instance.getInt(AppPreferences.inputCsCode, context);
        String coordinateSystemName = AppPreferences.instance.getString(AppPreferences.inputCsName, context);

        // RTK_VIDOC and RTK_MOCK keep the configured code and name unless the code is -1, and -1
        // falls back to 4326 "WGS 84". GPS and UNKNOWN always use 4326 "WGS 84". Any other type
        // keeps the preference values as read, even a code of -1.
        switch (request.gpsType) {
            case RTK_VIDOC, RTK_MOCK -> {
                if (epsgCode != -1) {
                    epsgCode = AppPreferences.instance.getInt(AppPreferences.inputCsCode, context);
                    coordinateSystemName = AppPreferences.instance.getString(AppPreferences.inputCsName, context);
                } else {
                    epsgCode = 4326;
                    coordinateSystemName = "WGS 84";
                }
            }
            case GPS, UNKNOWN -> {
                epsgCode = 4326;
                coordinateSystemName = "WGS 84";
            }
            default -> {
            }
        }

        // When connected, the RTK tracker's buffer supplies the accuracy totals, counts and
        // min/max. statistics is then null, so no mock-provider or receiver-model entries are
        // added.
        DataBuffer accuracyStatistics = request.locationTracker.buffer;
        Location statistics = gpsLocation;
        if (ConnectionManager.instance.isConnected) {
            accuracyStatistics = request.vidocLocationTracker.buffer;
            statistics = null;
        }

        String source = request.gpsType.toProjectString();

        JSONObject locationInformation = new JSONObject();
        JSONArray rtkSettings = new JSONArray();
        JSONObject coordinateSystem = new JSONObject();
        try {
            locationInformation.put("source", source);

            locationInformation.put("horizontalAccuracyUpdateTotal", accuracyStatistics.horizontalAccuracyUpdateTotal);
            locationInformation.put("horizontalAccuracyUpdateCount", accuracyStatistics.horizontalAccuracyUpdateCount);
            locationInformation.put("minHorizontalAccuracy", accuracyStatistics.minHorizontalAccuracy);
            locationInformation.put("maxHorizontalAccuracy", accuracyStatistics.maxHorizontalAccuracy);

            locationInformation.put("verticalAccuracyUpdateTotal", accuracyStatistics.verticalAccuracyUpdateTotal);
            locationInformation.put("verticalAccuracyUpdateCount", accuracyStatistics.verticalAccuracyUpdateCount);
            locationInformation.put("minVerticalAccuracy", accuracyStatistics.minVerticalAccuracy);
            locationInformation.put("maxVerticalAccuracy", accuracyStatistics.maxVerticalAccuracy);

            // A provider name is recorded only for a Location flagged as coming from a mock
            // provider, and "Unknown" is used when its extras lack a "mockProvider" key.
            String mockProviderName = null;
            if (statistics != null && statistics.isFromMockProvider()) {
                Bundle bundle = statistics.getExtras();
                if (bundle != null && bundle.containsKey("mockProvider")) {
                    mockProviderName = bundle.getString("mockProvider");
                } else {
                    mockProviderName = "Unknown";
                }
            }

            String receiverModel = null;
            if (statistics != null && statistics.isFromMockProvider()) {
                Bundle bundle = statistics.getExtras();
                if (bundle != null && bundle.containsKey("receiverModel")) {
                    receiverModel = bundle.getString("receiverModel");
                }
            }

            // rtk_settings gets the mock provider name first and the receiver model second, each
            // only when present, so it holds zero to two strings. For example, a mock location
            // without extras gives ["Unknown"].
            if (mockProviderName != null) {
                rtkSettings.put(mockProviderName);
            }

            if (receiverModel != null) {
                rtkSettings.put(receiverModel);
            }

            // NTRIP details are added only while connected. Only whether a non-empty username
            // exists is stored, not the username itself.
            if (ConnectionManager.instance.isConnected) {
                JSONObject nTripConnectionDetails = new JSONObject();

                var connectionDetails = ConnectionManager.instance.connectionParams;

                nTripConnectionDetails.put("port", connectionDetails.port);

                nTripConnectionDetails.put("credentialsUsed", connectionDetails.username != null && !connectionDetails.username.equals(""));

                nTripConnectionDetails.put("hostname", connectionDetails.hostname);

                // The manager's statusMessage is what gets stored as selectedMountpoint.
                String selectedMountpoint = ConnectionManager.instance.statusMessage;
                nTripConnectionDetails.put("selectedMountpoint", selectedMountpoint);

                int numberOfMountpoints = ConnectionManager.instance.mountPoints.size();
                nTripConnectionDetails.put("numberOfMountpoints", numberOfMountpoints);

                String connectedDeviceName = ConnectionManager.instance.bluetoothDevice.getName();
                // getName may return null, and then both deviceName and deviceId are omitted.
                // deviceId is the last space-separated token of the name: "Receiver 1234" gives
                // "1234", and a name without spaces gives the whole name. Both values are passed
                // through CoordinateUtils.encodeName.
                if (connectedDeviceName != null) {
                    nTripConnectionDetails.put("deviceName", CoordinateUtils.encodeName(connectedDeviceName));

                    String[] connectedDeviceNameParts = connectedDeviceName.split(" ");
                    String connectedDeviceId = connectedDeviceNameParts[connectedDeviceNameParts.length - 1];
                    nTripConnectionDetails.put("deviceId", CoordinateUtils.encodeName(connectedDeviceId));
                }

                locationInformation.put("nTripConnectionDetails", nTripConnectionDetails);
            }

            locationInformation.put("rtk_settings", rtkSettings);

            coordinateSystem.put("code", epsgCode);
            coordinateSystem.put("name", coordinateSystemName);

            locationInformation.put("coordinateSystem", coordinateSystem);

            projectMetadata.metadata.put("locationInformation", locationInformation);
        } catch (JSONException e) {
            Logger2.logger.warn("ProjectMetadata: unable to addLocationInformation");
        }

        double distanceTravelled = request.distanceTravelled;
        try {
            projectMetadata.metadata.put("distanceTravelled", distanceTravelled);
        } catch (JSONException e) {
            Logger2.logger.warn("ProjectMetadata: unable to addDistanceTravelled");
        }

        // A value of -1 means the percentage is not known, and the key is left out.
        int optimalAccuracyPercentage = request.optimalAccuracyPercentage;
        if (optimalAccuracyPercentage != -1) {
            try {
                projectMetadata.metadata.put("optimal_accuracy_percentage", optimalAccuracyPercentage);
            } catch (JSONException e) {
                Logger2.logger.warn("ProjectMetadata: unable to addOptimalAccuracyPercentage");
            }
        }

        // Fields dropped by logged JSONExceptions do not affect this result; only the file save
        // decides it.
        return projectMetadata.saveToFile();
    }
}
