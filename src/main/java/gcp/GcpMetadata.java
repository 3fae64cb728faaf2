/*
 * Reads and writes the JSON record of one ground control point, kept in the single file named by
 * metadataFile. writeGcpEntry builds a fresh record and hands it to writeToFile, which overwrites
 * the file; setLinkId reads the file, changes one key and writes it back. readGroundControlPoint
 * parses the file into a GcpPoint with help from readMeasurements, getTransformedCoordinate,
 * getSource, getNtripConfig, getDeviceInfo and isUsedForJalneRa, and some of these parse the file
 * again on their own. Times are stored as seconds in a double, and a missing optional key falls
 * back to null, -1 or a default.
 */
package gcp;

import android.content.Context;

import com.gardelio.location.LocationSources.PositionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialogs.AxesOrientationDialog.AxesOrientation;
import app.geo.AxisUnit;
import app.gcp4.GcpFiles;
import app.gcp4.ImportedPoint;
import app.gnss2.RtkCoordinate;
import app.gnss2.RtkLocation;
import app.gps2.CorrectionStatus;
import app.site.DeviceInfo;
import app.site.NtripConfig;
import app.storage.FileStorage;

import logging.Logger2;

import text.NameSanitizer;

public class GcpMetadata {
    /**
     * Stored by name under "pointType". writeGcpEntry writes only the imported and manually
     * entered kinds; MEASURED_GLOBAL_POINT is what readGroundControlPoint assumes when the key is
     * absent.
     */
    public enum PointType {
        IMPORTED_LOCAL_POINT,
        IMPORTED_GLOBAL_POINT,
        MEASURED_GLOBAL_POINT,
        ENTERED_MANUALLY_LOCAL_POINT
    }

    /**
     * Every read and write in this class goes to this file. It is public and not final, so it can
     * be pointed elsewhere after construction.
     */
    public File metadataFile;

    public GcpMetadata(Context context, String collectionName, String recordId) {
        // mkdir creates only the last directory level and its result is ignored, so the parent of
        // the records directory must already exist for later writes to succeed.
        if (!GcpFiles.getRecordsDir(context, collectionName).exists()) {
            GcpFiles.getRecordsDir(context, collectionName).mkdir();
        }
        this.metadataFile = GcpFiles.getRecordJsonFile(context, collectionName, recordId);
    }

    public GcpMetadata(File metadataFile) {
        this.metadataFile = metadataFile;
    }

    /**
     * Builds a new record with a random UUID as its id and writes it over metadataFile. A
     * JSONException is logged and nothing is written, and the writeToFile result is dropped.
     * axesOrientation must be non-null because its name() is taken unconditionally; a null
     * axisUnit only leaves out that key.
     */
    public final void writeGcpEntry(boolean isGcpOperation, boolean isFile, ImportedPoint importedPoint, AxesOrientation axesOrientation, AxisUnit axisUnit, double transformedCoordinate[]) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", UUID.randomUUID().toString());
            json.put("antennaOffset", 0);
            json.put("source", PositionSource.UNKNOWN);

            json.put("axesOrientation", axesOrientation.name());
            if (axisUnit != null) {
                json.put("axisUnit", axisUnit.name());
            }

            // The current time in seconds with a fraction, e.g. 1500 ms becomes 1.5. The same
            // value is stored as dateTaken and as measurement.timestamp.
            double dateTaken = (double) new Date(System.currentTimeMillis()).getTime() / 1000;

            json.put("dateTaken", dateTaken);

            // Measurement
            JSONObject jsonMeasurement = new JSONObject();
            // Both accuracies are written only when horizontalAccuracy is set. Otherwise neither
            // key exists, and readGroundControlPoint reads -1 for each.
            if (importedPoint.horizontalAccuracy != null) {
                jsonMeasurement.put("verticalAccuracy", importedPoint.verticalAccuracy);
                jsonMeasurement.put("horizontalAccuracy", importedPoint.horizontalAccuracy);
            }

            jsonMeasurement.put("timestamp", dateTaken);

            JSONObject jsonMeasurementCoordinate = new JSONObject();
            // With no transform, the imported x, y and z become latitude, longitude and altitude.
            // With a transform, the transformed values take that place and the raw x, y and z go
            // to the top-level "transformedCoordinate" array below.
            if (transformedCoordinate == null) {
                jsonMeasurementCoordinate.put("latitude", importedPoint.x);
                jsonMeasurementCoordinate.put("longitude", importedPoint.y);
                jsonMeasurementCoordinate.put("altitude", importedPoint.z);
            } else {
                jsonMeasurementCoordinate.put("latitude", transformedCoordinate[0]);
                jsonMeasurementCoordinate.put("longitude", transformedCoordinate[1]);
                jsonMeasurementCoordinate.put("altitude", transformedCoordinate[2]);
            }
            // These -1.0 values fill keys that readGroundControlPoint reads with getDouble;
            // without them the whole read would return null.
            jsonMeasurementCoordinate.put("referenceAltitude", -1.0);
            jsonMeasurementCoordinate.put("geoidSeparation", -1.0);

            jsonMeasurement.put("coordinate", jsonMeasurementCoordinate);
            jsonMeasurement.put("usingLaser", false);
            json.put("measurement", jsonMeasurement);

            if (transformedCoordinate != null) {
                double[] pointCoordinate = {importedPoint.x, importedPoint.y, importedPoint.z};
                JSONArray jsonTransformedCoordinate = transformedCoordinateToJson(pointCoordinate);
                if (jsonTransformedCoordinate != null) {
                    json.put("transformedCoordinate", jsonTransformedCoordinate);
                }
            }

            String pointType;
            // Case choice: a GCP operation from a file gives IMPORTED_LOCAL_POINT, a GCP operation
            // not from a file gives ENTERED_MANUALLY_LOCAL_POINT, and a non-GCP operation gives
            // IMPORTED_GLOBAL_POINT whatever isFile holds.
            if (isGcpOperation) {
                if (isFile) {
                    pointType = PointType.IMPORTED_LOCAL_POINT.name();
                } else {
                    pointType = PointType.ENTERED_MANUALLY_LOCAL_POINT.name();
                }
            } else {
                pointType = PointType.IMPORTED_GLOBAL_POINT.name();
            }

            json.put("pointType", pointType);
            // readGroundControlPoint reads duration, remarks, name, id, antennaOffset and
            // dateTaken with throwing getters, so these keys must exist even when they hold only
            // -1 or an empty string.
            json.put("duration", -1);
            json.put("remarks", "");
            json.put("name", NameSanitizer.sanitize(metadataFile.getName()));

            writeToFile(json);
        } catch (JSONException e) {
            Logger2.logger.error(e);
        }
    }

    /**
     * Turns each RtkLocation into a JSON object with the keys readMeasurements reads back. An
     * entry that raises JSONException is printed and skipped, so the result can be shorter than
     * the input. Nothing is written to the file.
     */
    public final JSONArray toJsonArray(ArrayList<RtkLocation> photoToGcpMatches) {
        JSONArray myJson = new JSONArray();
        for (RtkLocation location : photoToGcpMatches) {
            try {
                JSONObject json = new JSONObject();
                json.put("qualityIndicator", location.getQualityIndicator());
                json.put("verticalAccuracy", location.verticalAccuracy);
                json.put("horizontalAccuracy", location.horizontalAccuracy);
                // Always false, whatever the location holds.
                json.put("isCorrecting", false);

                json.put("hdop", location.hdop);
                json.put("quality", location.quality);

                // Seconds as a double, the inverse of the *1000 and long cast in readMeasurements:
                // 2500 ms gives 2.5, which reads back as 2500 ms.
                double dateTaken = (double) location.time.getTime() / 1000;
                json.put("timestamp", dateTaken);

                JSONObject coordinate = new JSONObject();
                coordinate.put("geoidSeparation", location.geoidSeparation);
                coordinate.put("latitude", location.latitude);
                coordinate.put("referenceAltitude", location.referenceAltitude);
                coordinate.put("longitude", location.longitude);
                coordinate.put("altitude", location.altitude);

                json.put("coordinate", coordinate);
                myJson.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return myJson;
    }

    /**
     * Only two sources give device info. RTK_VIDOC needs fullName, hardwareVersion and
     * firmwareVersion from "deviceInfo" or, failing that, "rtkDeviceInfo"; GPS needs name and
     * fullName from "deviceInfo". Any other source, or a missing one, gives null.
     */
    public final DeviceInfo getDeviceInfo(JSONObject jsonObject) {
        if (getSource(jsonObject) == PositionSource.RTK_VIDOC) {
            String name = getDeviceName(jsonObject, "deviceInfo");
            String fullName = getDeviceFullName(jsonObject, "deviceInfo");
            String hardwareVersion = getDeviceHardwareVersion(jsonObject, "deviceInfo");
            String firmwareVersion = getDeviceFirmwareVersion(jsonObject, "deviceInfo");
            // If any of the four is missing, all three values are read again from "rtkDeviceInfo"
            // and the name is fixed to "viDoc", so the result never mixes values from the two
            // objects.
            if (name == null || fullName == null || hardwareVersion == null || firmwareVersion == null) {
                // fall back to the separate RTK device entry
                fullName = getDeviceFullName(jsonObject, "rtkDeviceInfo");
                hardwareVersion = getDeviceHardwareVersion(jsonObject, "rtkDeviceInfo");
                firmwareVersion = getDeviceFirmwareVersion(jsonObject, "rtkDeviceInfo");
                if (fullName == null || hardwareVersion == null || firmwareVersion == null) {
                    return null;
                }
                return new DeviceInfo("viDoc", fullName, hardwareVersion, firmwareVersion);
            }
            return new DeviceInfo(name, fullName, hardwareVersion, firmwareVersion);
        } else if (getSource(jsonObject) == PositionSource.GPS) {
            String name = getDeviceName(jsonObject, "deviceInfo");
            String fullName = getDeviceFullName(jsonObject, "deviceInfo");
            // For GPS the version fields are not read and are passed as null.
            if (name == null || fullName == null) {
                return null;
            }
            return new DeviceInfo(name, fullName, null, null);
        }
        return null;
    }

    /**
     * Returns null, after a warning, when the named object or its key is missing, since
     * getJSONObject and getString both throw JSONException then. The three getters below follow
     * the same pattern for their own keys.
     */
    public final String getDeviceFirmwareVersion(JSONObject jsonObject, String objectName) {
        String version = null;
        try {
            version = jsonObject.getJSONObject(objectName).getString("firmwareVersion");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to getDeviceFirmwareVersion");
        }
        return version;
    }

    public final String getDeviceFullName(JSONObject jsonObject, String objectName) {
        String fullName = null;
        try {
            fullName = jsonObject.getJSONObject(objectName).getString("fullName");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to getDeviceFullName");
        }
        return fullName;
    }

    public final String getDeviceHardwareVersion(JSONObject jsonObject, String objectName) {
        String hardwareVersion = null;
        try {
            hardwareVersion = jsonObject.getJSONObject(objectName).getString("hardwareVersion");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to getDeviceHardwareVersion");
        }
        return hardwareVersion;
    }

    public final String getDeviceName(JSONObject jsonObject, String objectName) {
        String deviceName = null;
        try {
            deviceName = jsonObject.getJSONObject(objectName).getString("name");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to getDeviceName");
        }
        return deviceName;
    }

    /**
     * Writes the same coordinate layout that readGroundControlPoint parses, plus usingLaser and
     * correction; deviceOrientation and deviceGravity are left out. coordinate must be non-null
     * because only JSONException is caught, and after such an exception the partly filled object
     * is still returned.
     */
    public final JSONObject measurementToJson(GcpMeasurement measurement) {
        JSONObject json = new JSONObject();
        try {
            json.put("verticalAccuracy", measurement.verticalAccuracy);
            json.put("horizontalAccuracy", measurement.horizontalAccuracy);

            double dateTaken = (double) measurement.date.getTime() / 1000;
            json.put("timestamp", dateTaken);

            JSONObject coordinate = new JSONObject();
            coordinate.put("geoidSeparation", measurement.coordinate.geoidSeparation);
            coordinate.put("latitude", measurement.coordinate.latitude);
            coordinate.put("referenceAltitude", measurement.coordinate.referenceAltitude);
            coordinate.put("longitude", measurement.coordinate.longitude);
            coordinate.put("altitude", measurement.coordinate.altitude);

            json.put("coordinate", coordinate);
            json.put("usingLaser", measurement.usingLaser);
            json.put("correction", new JSONArray(measurement.correction));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Only RTK_VIDOC records yield NTRIP settings, and only when all four values are present.
     */
    public final NtripConfig getNtripConfig(JSONObject jsonObject) {
        if (getSource(jsonObject) == PositionSource.RTK_VIDOC) {
            String hostName = getNtripHostName(jsonObject);
            int port = getNtripPort(jsonObject);
            String username = getNtripUsername(jsonObject);
            String mountpoint = getNtripMountpoint(jsonObject);
            if (hostName == null || port == -1 || username == null || mountpoint == null) {
                return null;
            }
            return new NtripConfig(hostName, port, username, mountpoint);
        }
        return null;
    }

    private String getNtripMountpoint(JSONObject jsonObject) {
        String mountpoint = null;
        try {
            mountpoint = jsonObject.getJSONObject("ntrip").getString("mountpoint");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to getNtripMountpoint");
        }
        return mountpoint;
    }

    private String getNtripUsername(JSONObject jsonObject) {
        String username = null;
        try {
            username = jsonObject.getJSONObject("ntrip").getString("username");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to getNtripUsername");
        }
        return username;
    }

    /**
     * -1 is the sentinel getNtripConfig checks, so a stored port of -1 also counts as missing.
     */
    private int getNtripPort(JSONObject jsonObject) {
        int port = -1;
        try {
            port = jsonObject.getJSONObject("ntrip").getInt("port");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to getNtripPort");
        }
        return port;
    }

    private String getNtripHostName(JSONObject jsonObject) {
        String hostName = null;
        try {
            hostName = jsonObject.getJSONObject("ntrip").getString("hostname");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to getNtripHostName");
        }
        return hostName;
    }

    /**
     * Parses the "coordinates" array of the given file into RtkLocations. Returns null when the
     * file or the key is absent and an empty list for an empty array. If any exception stops the
     * loop, it returns the list built so far: a bad entry at index 3 yields entries 0 to 2. A
     * quality string that is not a CorrectionStatus name also stops the loop this way.
     */
    public ArrayList<RtkLocation> readMeasurements(File metadataLocalFile) {
        ArrayList<RtkLocation> coordinates = new ArrayList<>();
        try {
            if (!metadataLocalFile.exists()) {
                return null;
            }
            FileStorage storage = new FileStorage();
            String json = storage.readFile(metadataLocalFile);
            JSONObject jObject  = new JSONObject(json);
            if (!jObject.has("coordinates")) {
                return null;
            }
            JSONArray arr = jObject.getJSONArray("coordinates");
            for (int i=0; i < arr.length(); i++) {
                JSONObject coordinateObject = arr.getJSONObject(i);

                JSONObject coordinate = coordinateObject.getJSONObject("coordinate");

                RtkCoordinate rtkCoordinate = new RtkCoordinate(
                        coordinate.getDouble("latitude"),
                        coordinate.getDouble("longitude"),
                        coordinate.getDouble("referenceAltitude"),
                        coordinate.getDouble("geoidSeparation"),
                        coordinate.getDouble("altitude")
                );

                RtkLocation rtkLocation = new RtkLocation(
                        rtkCoordinate,
                        new Date((long) (coordinateObject.getDouble("timestamp") * 1000)),
                        coordinateObject.getDouble("horizontalAccuracy"),
                        coordinateObject.getDouble("verticalAccuracy"),
                        coordinateObject.getDouble("hdop"),
                        CorrectionStatus.valueOf(coordinateObject.getString("quality"))
                );
                coordinates.add(rtkLocation);
            }

            return coordinates;
        } catch (Exception e) {
            Logger2.logger.error(e);
        }
        return coordinates;
    }

    /**
     * Builds a GcpPoint from metadataFile, or returns null when the file is missing or a required
     * key is absent, since those getters throw into the outer catch. Each optional key has its own
     * catch and a default. Only JSONException is caught, so an unknown enum name under source,
     * pointType, axesOrientation or axisUnit leaves the method as IllegalArgumentException.
     */
    public GcpPoint readGroundControlPoint() {
        try {
            if (!metadataFile.exists()) {
                return null;
            }
            String json = new FileStorage().readFile(metadataFile);
            JSONObject jObject  = new JSONObject(json);
            double latitude = jObject.getJSONObject("measurement").getJSONObject("coordinate").getDouble("latitude");
            double longitude = jObject.getJSONObject("measurement").getJSONObject("coordinate").getDouble("longitude");
            double referenceAltitude = jObject.getJSONObject("measurement").getJSONObject("coordinate").getDouble("referenceAltitude");
            double geoidSeparation = jObject.getJSONObject("measurement").getJSONObject("coordinate").getDouble("geoidSeparation");
            double altitude = jObject.getJSONObject("measurement").getJSONObject("coordinate").getDouble("altitude");
            RtkCoordinate coordinate = new RtkCoordinate(latitude, longitude, referenceAltitude, geoidSeparation, altitude);

            // deviceOrientation and deviceGravity are not read from the record and come back as
            // three null slots each. correction is filled from a root-level "correction" array and
            // holds at most three values because its array has length 3.
            Double deviceOrientation[] = new Double[3];
            Double deviceGravity[] = new Double[3];
            Double correction[] = new Double[3];
            if (jObject.has("correction")) {
                JSONArray correctionArr = jObject.getJSONArray("correction");
                for (int i = 0; i < correctionArr.length(); i++) {
                    correction[i] = correctionArr.getDouble(i);
                }
            }
            Date date = new Date((long) (jObject.getJSONObject("measurement").getDouble("timestamp")*1000));
            double horizontalAccuracy;
            try {
                // A missing accuracy becomes -1. This happens when writeGcpEntry had no horizontal
                // accuracy to write.
                horizontalAccuracy = jObject.getJSONObject("measurement").getDouble("horizontalAccuracy");
            } catch (JSONException e) {
                Logger2.logger.warn("GCPMetadata: unable to getHorizontalAccuracy");
                horizontalAccuracy = -1d;
            }
            double verticalAccuracy;
            try {
                verticalAccuracy = jObject.getJSONObject("measurement").getDouble("verticalAccuracy");
            } catch (JSONException e) {
                Logger2.logger.warn("GCPMetadata: unable to getVerticalAccuracy");
                verticalAccuracy = -1d;
            }
            boolean usingLaser = jObject.getJSONObject("measurement").getBoolean("usingLaser");
            GcpMeasurement measurement = new GcpMeasurement(date, coordinate, horizontalAccuracy, verticalAccuracy, deviceOrientation, deviceGravity, correction, usingLaser);

            // Parses the same file again. A record without "coordinates", such as one from
            // writeGcpEntry, gives null here, not an empty list.
            ArrayList<RtkLocation> photoToGcpMatches = readMeasurements(metadataFile);

            Double transformedCoordinate[] = getTransformedCoordinate(jObject);

            PositionSource source = getSource(jObject);

            double dateTaken = jObject.getDouble("dateTaken");
            String id = jObject.getString("id");
            String name = jObject.getString("name");
            double antennaOffset = jObject.getDouble("antennaOffset");
            int duration = jObject.getInt("duration");
            String remarks = jObject.getString("remarks");
            PointType pointType;

            try {
               pointType = PointType.valueOf(jObject.getString("pointType"));
            } catch (JSONException e) {
                Logger2.logger.warn("GCPMetadata: unable to getPointType");
                pointType = PointType.MEASURED_GLOBAL_POINT;
            }

            AxesOrientation axesOrientation;

            try {
                axesOrientation = AxesOrientation.valueOf(jObject.getString("axesOrientation"));
            } catch (JSONException e) {
                Logger2.logger.warn("GCPMetadata: unable to getAxesOrientation");
                axesOrientation = null;
            }

            AxisUnit axisUnit;
            try {
                axisUnit = AxisUnit.valueOf(jObject.getString("axisUnit"));
            } catch (JSONException e) {
                Logger2.logger.warn("GCPMetadata: unable to getAxisUnit");
                axisUnit = null;
            }

            String registeredPointId;
            try {
                String regPointId = jObject.getString("linkId");
                // An empty linkId means no link, which matches setLinkId storing null as an empty
                // string.
                registeredPointId = regPointId.equals("") ? null : regPointId;
            } catch (JSONException e) {
                Logger2.logger.warn("GCPMetadata: unable to getLinkId");
                registeredPointId = null;
            }
            NtripConfig ntripConfig = getNtripConfig(jObject);
            DeviceInfo deviceInfo = getDeviceInfo(jObject);

            // isUsedForJalneRa and the minimumElevation lookup below each read and parse the file
            // again instead of reusing jObject.
            Boolean usedForJalneRa = isUsedForJalneRa();

            FileStorage storage = new FileStorage();
            Integer minimumElevation;
            try {
                String json2 = storage.readFile(metadataFile);
                jObject = new JSONObject(json2);
                // minimumElevation stays null when the key is absent.
                minimumElevation = jObject.getInt("minimumElevation");
            } catch (JSONException e) {
                Logger2.logger.warn("GCPMetadata: unable to getMinimumElevation");
                minimumElevation = null;
            }

            return new GcpPoint(source, measurement, photoToGcpMatches, dateTaken, id, name, antennaOffset, duration, transformedCoordinate, remarks, pointType, axesOrientation, axisUnit, registeredPointId, ntripConfig, deviceInfo, usedForJalneRa, minimumElevation);

        } catch (JSONException e) {
            Logger2.logger.error(e);
        }
        return null;
    }

    /**
     * Returns null when "source" is absent, which makes getNtripConfig and getDeviceInfo return
     * null. An unknown name throws IllegalArgumentException from valueOf.
     */
    public PositionSource getSource(JSONObject jObject) {
        PositionSource source;
        try {
            source = PositionSource.valueOf(jObject.getString("source"));
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to getSource");
            source = null;
        }
        return source;
    }

    /**
     * Copies only the first three values, and a null input gives null. JSONArray.put(double)
     * throws JSONException for NaN or infinite values; that becomes a logged null, and
     * writeGcpEntry then leaves out the key.
     */
    public final JSONArray transformedCoordinateToJson(double[] coordinate) {
        if (coordinate == null) {
            return null;
        }

        try {
            JSONArray myJson = new JSONArray();
            myJson.put(coordinate[0]);
            myJson.put(coordinate[1]);
            myJson.put(coordinate[2]);

            return myJson;
        } catch (JSONException e) {
            Logger2.logger.warn("TransformCoordinates do not exist");
            return null;
        }
    }

    /**
     * Returns null when the key is missing or has fewer than three numeric entries; any further
     * entries are ignored.
     */
    public final Double[] getTransformedCoordinate(JSONObject jObject) {
        try  {
            JSONArray transformedCoordinate = jObject.getJSONArray("transformedCoordinate");
            return new Double[]{transformedCoordinate.getDouble(0), transformedCoordinate.getDouble(1), transformedCoordinate.getDouble(2)};
        } catch (JSONException e) {
            Logger2.logger.warn("TransformCoordinates do not exist");
            return null;
        }
    }

    /**
     * Reads the file itself and returns false for a missing key or content that does not parse.
     */
    public boolean isUsedForJalneRa() {
        FileStorage storage = new FileStorage();
        String json;
        try {
            json = storage.readFile(metadataFile);
            JSONObject jObject  = new JSONObject(json);
            return jObject.getBoolean("isUsedForJalneRa");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to getUsedForSiteLocalisation");
        }
        return false;
    }

    /**
     * Rewrites the whole record and keeps every other key. A null id is stored as an empty string,
     * which readGroundControlPoint turns back into null. A JSONException leaves the file
     * untouched.
     */
    public void setLinkId(String registeredPointId) {
        try {
            FileStorage storage = new FileStorage();
            String json = storage.readFile(metadataFile);
            JSONObject rootObject = new JSONObject(json);
            rootObject.put("linkId", registeredPointId == null ? "" : registeredPointId);
            writeToFile(rootObject);
        } catch (JSONException e) {
            Logger2.logger.warn("GCPMetadata: unable to updateLinkId");
        }
    }

    /**
     * FileOutputStream truncates the file, so each call replaces the whole record; the bytes use
     * the platform default charset. try-with-resources closes the stream, and an IOException is
     * logged and returned as false.
     */
    public final boolean writeToFile(JSONObject jObject) {
        try (FileOutputStream out = new FileOutputStream(metadataFile)) {
            out.write(jObject.toString().getBytes());

            Logger2.logger.info("GCP metadata written " + jObject);
            return true;
        } catch (IOException e) {
            Logger2.logger.warn("GCP metadata: unable to writeGcpToFile");
            return false;
        }
    }

}
