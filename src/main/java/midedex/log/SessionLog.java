/*
 * Appends one JSON object per line to a session log file and reads the file back by substring
 * search. Each log method wraps its fields, including a "time" in seconds, under an event key such
 * as "photoTaken" or "heat", passes the object to appendToFile, and returns it even if building
 * failed partway. findLine and findLines rescan the whole file on every call. getPhotos and
 * getIntrinsicMatrices parse the lines those scans return, and isFinalised checks for a
 * finalisation marker or an older log version. The disabled flag stops writes but not reads.
 */
package midedex.log;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;

import capture.CaptureInfo;
import util.CoordinateUtils;
import app.format.Formats;
import logging.Logger2;
import matrix4.Matrix4;
import app.prefs.AppPreferences;
import projection.Projection;
import app.tracking.ArFrameState;
import app.geometry.Vector3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionLog {
    public Context context;
    public MatrixConverter converter;
    public File logFile;
    /**
     * Reassigned on every append and closed straight away; it is not kept open between calls.
     */
    public PrintWriter writer;
    /**
     * When true, appendToFile returns without writing, but the log methods still build and return
     * their objects.
     */
    public boolean disabled = false;

    public SessionLog(Context context, File logFile) {
        this.context = context;
        this.logFile = logFile;
        converter = new MatrixConverter();
    }

    /**
     * Compares dot-separated numeric parts from left to right and pads the shorter string with
     * zeros. So "3.1" equals "3.1.0", and "3.1.0" against "3.0.9" is positive because the second
     * part decides. A non-numeric part throws NumberFormatException.
     */
    public int compareVersions(String str1, String str2) {
        String[] str1AsArray = str1.split("\\.");
        String[] str2AsArray = str2.split("\\.");

        int length = Math.max(str1AsArray.length, str2AsArray.length);

        for (int i = 0; i < length; i++) {
            Integer v1 = (i < str1AsArray.length)
                            ? Integer.parseInt(str1AsArray[i])
                            : 0;
            Integer v2 = (i < str2AsArray.length)
                            ? Integer.parseInt(str2AsArray[i])
                            : 0;
            int compare = v1.compareTo(v2);
            if (compare != 0) {
                return compare;
            }
        }
        return 0;
    }

    /**
     * Writes a free-text message under "mideDexLog". If a put fails, the error is logged and the
     * possibly empty object is still appended.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public JSONObject logMessage(String message) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonInnerObject = new JSONObject();
        try {
            jsonInnerObject.put("time", converter.currentTimestamp())
                            .put("message", message);
            jsonObject.put("mideDexLog", jsonInnerObject);
        } catch (JSONException ex) {
            Logger2.dispatcher.logError(ex);
        }

        appendToFile(jsonObject);
        return jsonObject;
    }

    /**
     * Returns an empty list when the file can't be read, because findLines then gives null. Lines
     * whose intrinsicMatrix is missing, unparsable or shorter than nine numbers are skipped
     * without notice.
     */
    public ArrayList<Projection> getIntrinsicMatrices() {
        ArrayList<Projection> result = new ArrayList<>();
        ArrayList<String> allIntrinsicMatrices = findLines("photoTaken");

        if (allIntrinsicMatrices != null) {
            result = new ArrayList<>();
            for (String line : allIntrinsicMatrices) {
                try {
                    JSONArray intrinsicMatrixArray =
                                    new JSONObject(line).getJSONObject("photoTaken")
                                                    .getJSONArray("intrinsicMatrix");
                    Projection intrinsicMatrix =
                                    converter.toIntrinsicMatrix(intrinsicMatrixArray);
                    if (intrinsicMatrix != null) {
                        result.add(intrinsicMatrix);
                    }
                } catch (JSONException ignored) {}
            }
        }
        return result;
    }

    public ArrayList<PhotoRecord> getPhotos() {
        // retrieve all photos of log
        ArrayList<PhotoRecord> result = new ArrayList<>();
        ArrayList<String> photoList = new ArrayList<>();

        // Both event kinds come back in file order, so an image's photoTaken line is seen before
        // its later updates. An update for an image not yet recorded is ignored.
        ArrayList<String> allMatrices = findLines("photoTaken", "photoUpdated");
        if (allMatrices == null) {
            return result;
        }
        for (String line : allMatrices) {
            try {
                if (line.contains("photoTaken")) {
                    JSONObject jsonObject = new JSONObject(line).getJSONObject("photoTaken");
                    String imageName = jsonObject.getString("imageName");
                    double time = jsonObject.getDouble("time");
                    JSONArray transformArray = jsonObject.getJSONArray("transformMatrix");
                    float[] transformFloatArray = converter.toFloatArray(transformArray, 16);
                    Matrix4 transform =
                                    transformFloatArray == null ? null
                                                    : new Matrix4(transformFloatArray, false);
                    // A transform with fewer than 16 valid numbers drops the whole entry.
                    if (transform == null) continue;
                    // Undoes the transpose applied by MatrixConverter.toMatrixArray when the entry
                    // was logged.
                    transform = transform.transpose();
                    // The updated transform starts as the same object as the taken transform until
                    // a photoUpdated line replaces it.
                    result.add(new PhotoRecord(imageName, time, transform, transform));
                    // photoList runs parallel to result, so an image name's index is its record's
                    // index. indexOf finds the first match, so with a duplicate name, updates go
                    // to the earliest record.
                    photoList.add(imageName);
                }

                if (line.contains("photoUpdated")) {
                    JSONObject jsonObject = new JSONObject(line).getJSONObject("photoUpdated");
                    String imageName = jsonObject.getString("imageName");
                    double time = jsonObject.getDouble("time");
                    JSONArray transformArray = jsonObject.getJSONArray("transformMatrix");
                    float[] transformFloatArray = converter.toFloatArray(transformArray, 16);
                    Matrix4 updatedTransform =
                                    transformFloatArray == null ? null
                                                    : new Matrix4(transformFloatArray, false);
                    if (updatedTransform == null) continue;
                    updatedTransform = updatedTransform.transpose();
                    if (photoList.contains(imageName)) {
                        int index = photoList.indexOf(imageName);
                        PhotoRecord pr = result.get(index);
                        pr.updatedTransform = updatedTransform;
                        result.set(index, pr);
                    }
                }
            } catch (JSONException ex) {
                // The error goes to each registered listener and only this line is skipped; the
                // remaining lines are still processed.
                for (Logger2.ErrorListener errorListener : Logger2.listeners) {
                    errorListener.onError(ex);
                }
            }
        }
        return result;
    }

    /**
     * Returns the first line that contains the search text anywhere, or null when there is no
     * match, the file is missing or reading fails.
     */
    public final String findLine(String search) {
        String result = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(logFile);
            BufferedReader fileReader =
                            new BufferedReader(new InputStreamReader(fileInputStream));
            String line;
            try {
                while ((line = fileReader.readLine()) != null) {
                    if (line.contains(search)) {
                        result = line;
                        break;
                    }
                }
                fileReader.close();
            } catch (IOException ex) {
                Logger2.dispatcher.logError(ex);
                return null;
            }
        } catch (FileNotFoundException ex) {
            Logger2.dispatcher.logError(ex);
            Logger2.dispatcher.log("File not found: " + ex.toString());
        }
        return result;
    }

    /**
     * A line is added only once even if several search strings match it. The result is null when
     * the file is missing or unreadable, and empty when nothing matches, so callers must check for
     * null.
     */
    public final ArrayList<String> findLines(String... searches) {
        ArrayList<String> result = new ArrayList<>();
        try {
            FileInputStream fileInputStream = new FileInputStream(logFile);
            BufferedReader fileReader =
                            new BufferedReader(new InputStreamReader(fileInputStream));
            String line;
            try {
                while ((line = fileReader.readLine()) != null) {
                    for (String search : searches) { // filter elements of interest
                        if (line.contains(search)) {
                            result.add(line);
                            break;
                        }
                    }
                }
                fileReader.close();
            } catch (IOException ex) {
                Logger2.dispatcher.logError(ex);
                return null;
            }
        } catch (FileNotFoundException ex) {
            Logger2.dispatcher.logError(ex);
            Logger2.dispatcher.log("File not found: " + ex.toString());
            return null;
        }
        return result;
    }


    /**
     * The numeric thermal status is stored as text from Formats.getThermalStatusText under "heat".
     */
    @SuppressWarnings("SpellCheckingInspection")
    public JSONObject logHeat(int heatStatus) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonInnerObject = new JSONObject();
        try {
            String heatStatusText = Formats.getThermalStatusText(heatStatus, false);
            jsonInnerObject.put("time", converter.currentTimestamp())
                            .put("status", heatStatusText);
            jsonObject.put("heat", jsonInnerObject);
        } catch (JSONException ex) {
            Logger2.dispatcher.logError(ex);
        }

        appendToFile(jsonObject);
        return jsonObject;
    }

    /**
     * Returns true if any line contains "projectSaveFinalised". Otherwise it returns true only if
     * the first line containing "init" has an init.logVersion below 3.1.0. For example, "3.0.2"
     * gives compareVersions("3.1.0", "3.0.2") > 0, which is true, while "3.1.0" gives 0, which is
     * false. If the first matching line is not an init object, the JSONException makes it false.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public boolean isFinalised() {
        String logLine = findLine("projectSaveFinalised");
        if (logLine != null) {
            return true;
        }

        logLine = findLine("init");
        if (logLine == null) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(logLine);

            JSONObject jsonInnerObject = jsonObject.getJSONObject("init");
            String logVersion = jsonInnerObject.getString("logVersion");
            return compareVersions("3.1.0", logVersion) > 0;
        } catch (JSONException ex) {
            Logger2.dispatcher.logError(ex);
            return false;
        }
    }


    /**
     * Records only the time of capture start under "startCapture".
     */
    @SuppressWarnings("SpellCheckingInspection")
    public JSONObject logStartCapture() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonInnerObject = new JSONObject();
        try {
            jsonInnerObject.put("time", converter.currentTimestamp());
            jsonObject.put("startCapture", jsonInnerObject);
        } catch (JSONException ex) {
            Logger2.dispatcher.logError(ex);
        }

        appendToFile(jsonObject);
        return jsonObject;
    }

    /**
     * Snapshots the capture trigger preferences. type is "overlap" when the overlap trigger is on
     * and "pose" otherwise, and all thresholds are written either way.
     */
    public JSONObject logTriggerSettings() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonSettingsObject = new JSONObject();
        try {
            AppPreferences prefs = AppPreferences.instance;
            boolean isOverlapTrigger =
                            prefs.getBooleanPref(AppPreferences.isOverlapTrigger, context);
            String triggerType = isOverlapTrigger ? "overlap" : "pose";
            // The cast comes before the division, so the stored integer percentage becomes a
            // fraction, for example 60 becomes 0.6.
            double overlap = (double) prefs.getIntPref(AppPreferences.overlapValue, context) / 100;
            double distanceThreshold =
                            prefs.getFloatPref(AppPreferences.distanceThresholdInMeters, context)
                                            .doubleValue();
            int angleThreshold = prefs.getIntPref(AppPreferences.angleThresholdInDegree, context);
            jsonSettingsObject.put("time", converter.currentTimestamp())
                            .put("type", triggerType)
                            .put("distance", distanceThreshold)
                            .put("angle", angleThreshold)
                            .put("overlap", overlap);
            jsonObject.put("triggerSettings", jsonSettingsObject);
        } catch (JSONException ex) {
            Logger2.dispatcher.logError(ex);
        }

        appendToFile(jsonObject);
        return jsonObject;
    }

    /**
     * Only featurePoints and cameraObjects are read from preferences. The mesh and depth-point
     * entries are fixed values (enabled false, pointsPerFrame -1).
     */
    public JSONObject logViewSettings() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonSettingsObject = new JSONObject();
        JSONObject jsonMeshState = new JSONObject();
        JSONObject jsonDepthPointsState = new JSONObject();

        try {
            jsonMeshState.put("enabled", false).put("wireframe", false);
            jsonDepthPointsState.put("enabled", false).put("pointsPerFrame", -1);
            AppPreferences prefs = AppPreferences.instance;
            jsonSettingsObject.put("time", converter.currentTimestamp())
                            .put("featurePoints", prefs.getBooleanPref(
                                            AppPreferences.showFeaturePointsState, context))
                            .put("cameraObjects", prefs.getBooleanPref(
                                            AppPreferences.showCamerasState, context))
                            .put("mesh", jsonMeshState)
                            .put("depthPoints", jsonDepthPointsState);
            jsonObject.put("viewSettings", jsonSettingsObject);
        } catch (JSONException ex) {
            Logger2.dispatcher.logError(ex);
        }

        appendToFile(jsonObject);
        return jsonObject;
    }

    // raw log appendToFile function
    public final void appendToFile(JSONObject jsonObject) {
        if (disabled) {
            return;
        }

        try {
            if (!logFile.exists()) {
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }
            writer = new PrintWriter(new FileWriter(logFile, true));

            StringBuffer sb = new StringBuffer();
            String str = String.join("", jsonObject.toString());
            sb.append(str + "\n");
            writer.print(sb);

            writer.close();
        } catch (IOException ex) {
            Logger2.dispatcher.logError(ex);
        }
    }

    /**
     * takenTransform comes from the photoTaken entry, and updatedTransform is replaced by each
     * later photoUpdated entry for the same image.
     */
    public class PhotoRecord {
        public Matrix4 takenTransform;
        public Matrix4 updatedTransform;

        public PhotoRecord(String imageName, double time, Matrix4 takenTransform,
                           Matrix4 updatedTransform) {
            this.takenTransform = takenTransform;
            this.updatedTransform = updatedTransform;
        }
    }

    /**
     * The entry is stored under "skippedTakePhoto" when takePhoto is true and under "photoTaken"
     * otherwise, and only "photoTaken" lines are read by getPhotos and getIntrinsicMatrices.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public JSONObject logPhoto(boolean takePhoto, ArFrameState frameState, double timestamp,
                               double fps, String imageName, @Nullable Location location,
                               @Nullable ArFrameState locationFrameState, float[] intrinsicMatrix,
                               float medianPixelMovement, long exposureDuration) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonPhotoObject = new JSONObject();
        JSONObject jsonGPSData = new JSONObject();
        JSONObject jsonImageQualityData = new JSONObject();

        try {
            // With a location, CaptureInfo derives a corrected fix from the camera and the
            // location frame state. Without one, latitude, longitude and altitude are all written
            // as 0.
            if (location != null) {
                CaptureInfo captureInfo =
                                new CaptureInfo(frameState.camera, locationFrameState, location,
                                                null);
                Location correctedLocation = captureInfo.computeLocation();

                jsonGPSData.put("latitude", correctedLocation.getLatitude())
                                .put("longitude", correctedLocation.getLongitude())
                                .put("altitude", correctedLocation.getAltitude());
            } else {
                jsonGPSData.put("latitude", 0)
                                .put("longitude", 0)
                                .put("altitude", 0);
            }

            // calculate rotation & append all measurements to jsonObject
            JSONArray jsonMatrixArray = new JSONArray();
            // Stores the 16 floats of the transposed camera matrix, the same layout getPhotos
            // expects to read back.
            for (float value : converter.toMatrixArray(frameState.camera)) {
                jsonMatrixArray.put(value);
            }
            JSONArray jsonIntrinsicMatrix = new JSONArray();
            for (float value : intrinsicMatrix) {
                jsonIntrinsicMatrix.put(value);
            }

            jsonImageQualityData.put("exposureDuration", exposureDuration);
            jsonImageQualityData.put("medianPixelMovement", medianPixelMovement);

            // Dividing by 1000 gives seconds, matching currentTimestamp when the caller passes
            // milliseconds.
            jsonPhotoObject.put("time", BigDecimal.valueOf(timestamp / 1000.0))
                            .put("imageName", imageName)
                            .put("transformMatrix", jsonMatrixArray)
                            .put("intrinsicMatrix", jsonIntrinsicMatrix)
                            .put("gps", jsonGPSData)
                            .put("imageQuality", jsonImageQualityData);
            // A negative fps leaves the "fps" key out of the entry.
            if (fps >= 0) {
                jsonPhotoObject.put("fps", fps);
            }

            // The x, y and z parts of the Euler angles are stored as pitch, yaw and roll
            // respectively.
            Vector3 rotation = CoordinateUtils.toEulerAngles(frameState.camera);
            JSONObject jsonRotation = new JSONObject();
            jsonRotation.put("pitch", rotation.x);
            jsonRotation.put("yaw", rotation.y);
            jsonRotation.put("roll", rotation.z);
            jsonPhotoObject.put("rotation", jsonRotation);

            jsonObject.put(takePhoto ? "skippedTakePhoto" : "photoTaken", jsonPhotoObject);

        } catch (JSONException ex) {
            Logger2.dispatcher.logError(ex);
        }

        appendToFile(jsonObject);
        return jsonObject;
    }
}
