/*
 * Turns a positions CSV and a JSON-lines session log into JNA native arrays. It hands them to
 * MideDexLibrary.processGeoLocations in one call, copies the returned arrays into public fields
 * and writes them out as CSV and text files. run drives the sequence: readLocations, readGpsOrigin
 * and readPhotos each fill fields that run checks before the native call, and run returns false as
 * soon as one of them fails or leaves its input missing or empty. The writers share one pattern:
 * one CsvLog per file and one row per element, with any time column formatted by an English-locale
 * DecimalFormat. After the native call, run writes every file, then calls the library's cleanup
 * and returns true.
 */
package zenrivik;

import app.crs.CsvLog;

import com.gardelio.location.LocationSources.PositionSource;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import db.MideDexLibrary;
import db.MideDexLibrary.MideDexResult;
import db.MideDexLibrary.GeoLocation;
import db.MideDexLibrary.GeoOrigin;
import db.MideDexLibrary.GeoPosition;
import db.MideDexLibrary.ImageInputLocation;
import db.MideDexLibrary.Matrix4f;
import db.MideDexLibrary.Thresholds;
import db.MideDexLibrary.Vector3f.Vector3fByValue;
import db.ImageLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.FloatBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import matrix4.Matrix4;

import midedex.log.SessionLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static logging.Logger2.logger;

/**
 * Reads the locations file and the session log into JNA structures, passes them to MideDex, then
 * writes the results as CSV files into the output folder. run relies on the fields that
 * readLocations, readGpsOrigin and readPhotos leave behind.
 */
public class ZenriVikExporter {

    /**
     * Head of a contiguous native block made by toArray in readLocations, passed to MideDex
     * together with sampleCount. When the file had no rows it stays a single unfilled structure,
     * and run rejects it through the sampleCount check.
     */
    public GeoLocation.GeoLocationByReference arSamples;
    /**
     * Built by readPhotos like arSamples; it is left unchanged when reading the session log fails,
     * because readPhotos returns before assigning it.
     */
    public ImageInputLocation.ImageInputLocationByReference photos;
    /**
     * Holds the last gpsOriginUpdate entry of the session log; it stays null when none is found,
     * and run then returns false without calling MideDex.
     */
    public GeoOrigin.GeoOriginByValue gpsOrigin;
    /**
     * Holds the values given to setCameraOffset divided by 100; run fills it with zeros when no
     * caller has set it.
     */
    public Vector3fByValue cameraOffset;
    /**
     * Sent to MideDex exactly as a caller left it; nothing here fills in its fields.
     */
    public Thresholds.ThresholdsByValue zenriVikOptions = new Thresholds.ThresholdsByValue();

    /**
     * Result arrays that start as {} can be looped over without a null check, and they keep this
     * value when MideDex returns no array. The ones without a default (fitted, ZenriVik, input and
     * output) stay null in that case and are checked before use.
     */
    public ImageLocation[] locationsAr = {};
    public ImageLocation[] locationsGpsRaw = {};
    public ImageLocation[] locationsArFitted;
    public ImageLocation[] locationsGpsRawSampled = {};
    public ImageLocation[] locationsGpsSampled = {};
    public ImageLocation[] locationsGpsOffsetSampled = {};
    public ImageLocation[] locationsGpsArCorrected = {};
    public ImageLocation[] locationsZenriVik;
    /**
     * These three hold the data MideDex fed to and got from ZenriVik; run writes them out only
     * when debug export is requested.
     */
    public ImageInputLocation[] inputArZenriVik;
    public GeoPosition[] inputGeoPositionsZenriVik;
    public GeoPosition[] outputGeoPositionsZenriVik;

    /**
     * Number of rows kept by readLocations, which is also the element count MideDex is told to
     * read from arSamples.
     */
    public int sampleCount;
    /**
     * Number of distinct image names kept from the session log, which is also the element count of
     * photos.
     */
    public int photoCount;
    /**
     * Lines returned by MideDex, appended to the logs text file and echoed to the debug logger at
     * the end of run.
     */
    public String[] logs;


    /**
     * Parses the locations CSV in one of two column layouts chosen by source, then copies the rows
     * into a fresh native array in arSamples and sets sampleCount. Only an IOException is
     * declared; a parse failure escapes as an unchecked exception.
     */
    public final void readLocations(File locationsFile, PositionSource source) throws IOException {
        ArrayList<GeoLocation> locations;

        // RTK layout: time, latitude, longitude and altitude in fields 0 to 3 and the accuracies
        // in fields 6 and 7. Rows whose time equals an earlier kept row are dropped, so times
        // 10.0, 10.0 and 11.0 give two locations.
        if (source.equals(PositionSource.RTK_VIDOC)) {
            String line;

            // Open the file for reading
            BufferedReader br = new BufferedReader(new FileReader(locationsFile));

            locations = new ArrayList<GeoLocation>();

            // Read the header line and discard it
            line = br.readLine();

            // Read each of the location lines into a list
            while ((line = br.readLine()) != null) {
                // Plain comma split with no quoting; a row with too few fields throws
                // ArrayIndexOutOfBoundsException, and a non-numeric field throws
                // NumberFormatException.
                String[] parts = line.split(",");
                GeoLocation location = new GeoLocation();
                location.time = Double.parseDouble(parts[0]);

                // Only add the location if no earlier one has the same time
                if (!locations.stream().anyMatch((l) -> l.time == location.time)) {
                    location.latitude = Double.parseDouble(parts[1]);
                    location.longitude = Double.parseDouble(parts[2]);
                    location.altitude = Double.parseDouble(parts[3]);
                    location.xyAccuracy = Double.parseDouble(parts[6]);
                    location.zAccuracy = Double.parseDouble(parts[7]);

                    locations.add(location);
                }
            }
            br.close();
        } else {
            String line;

            // Open the file for reading
            BufferedReader br = new BufferedReader(new FileReader(locationsFile));

            locations = new ArrayList<GeoLocation>();

            // Read the header line and discard it
            line = br.readLine();

            // Read each of the location lines into a list
            while ((line = br.readLine()) != null) {

                // Any line containing this text anywhere is skipped. This branch has no
                // duplicate-time check and reads the accuracies from fields 4 and 5.
                if (line.contains("NETWORK_PROVIDER"))
                    continue;

                String[] parts = line.split(",");
                GeoLocation location = new GeoLocation();
                location.time = Double.parseDouble(parts[0]);
                location.latitude = Double.parseDouble(parts[1]);
                location.longitude = Double.parseDouble(parts[2]);
                location.altitude = Double.parseDouble(parts[3]);
                location.xyAccuracy = Double.parseDouble(parts[4]);
                location.zAccuracy = Double.parseDouble(parts[5]);

                locations.add(location);
            }
            br.close();
        }

        // Create an array of matching native GeoLocation structures
        sampleCount = locations.size();
        arSamples = new GeoLocation.GeoLocationByReference();
        // toArray is skipped for an empty list; run then sees sampleCount 0 and returns false.
        if (sampleCount > 0) {
            GeoLocation.GeoLocationByReference[] samples = (GeoLocation.GeoLocationByReference[])arSamples.toArray(sampleCount);

            // Copy each of the location values into the native structures
            for (int i = 0; i < locations.size(); i++) {
                samples[i].time = locations.get(i).time;
                samples[i].latitude = locations.get(i).latitude;
                samples[i].longitude = locations.get(i).longitude;
                samples[i].altitude = locations.get(i).altitude;
                samples[i].xyAccuracy = locations.get(i).xyAccuracy;
                samples[i].zAccuracy = locations.get(i).zAccuracy;
            }
        }
    }

    /**
     * Scans the JSON-lines log and keeps one record per image name. photoTaken adds a name only
     * the first time it is seen. photoUpdated replaces any earlier record, keeping that record's
     * time, and moves it to the end. For example, photoTaken A at time 5, photoTaken B, then
     * photoUpdated A gives the order B, A, with A still at time 5. It then builds the native
     * photos array.
     */
    public final void readPhotos(SessionLog session) throws JSONException {
        ArrayList<JSONObject> imageObjects = new ArrayList<>();
        ArrayList<String> imageNames = new ArrayList<>();

        // Read all complete image information from the log
        try (FileInputStream fis = new FileInputStream(session.logFile)) {
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Every line is parsed as JSON, even unrelated ones, so one malformed line makes
                // the whole read fail and returns without setting photos.
                JSONObject jsonLine = new JSONObject(line);
                // The test is on the raw text, so the key may appear anywhere in the line. If it
                // is not a top-level key, getJSONObject throws, and the catch below abandons the
                // read.
                if (line.contains("photoTaken")) {
                    JSONObject imageObject = jsonLine.getJSONObject("photoTaken");
                    String imageName = imageObject.getString("imageName");
                    if (!imageNames.contains(imageName)) {
                        imageNames.add(imageName);
                        imageObjects.add(imageObject);
                    }
                } else if (line.contains("photoUpdated") && !line.contains("photoUpdatedMideDex")) {
                    JSONObject imageObject = jsonLine.getJSONObject("photoUpdated");
                    String imageName = imageObject.getString("imageName");
                    if (imageNames.contains(imageName)) {
                        int i = imageNames.indexOf(imageName);
                        // An update for a name never taken is appended as is and must carry its
                        // own time field, or getDouble fails later when the native array is
                        // filled.
                        imageObject.put("time", imageObjects.get(i).getDouble("time"));
                        imageNames.remove(i);
                        imageObjects.remove(i);
                    }
                    imageNames.add(imageName);
                    imageObjects.add(imageObject);
                }
            }

            bufferedReader.close();
        } catch (FileNotFoundException e) {
            logger.logError(e);
            logger.logInfo("File not found: " + e.toString());
            // Null marks a failed read; the check below then returns, leaving photos and
            // photoCount as they were.
            imageObjects = null;
        } catch (IOException | JSONException e) {
            logger.logError(e);
            imageObjects = null;
        }

        if (imageObjects == null)
            return;

        // Create an array of matching native ImageInputLocation structures
        photos = new ImageInputLocation.ImageInputLocationByReference();
        photoCount = imageObjects.size();
        if (photoCount > 0) {
            ImageInputLocation.ImageInputLocationByReference[] images = (ImageInputLocation.ImageInputLocationByReference[]) photos.toArray(photoCount);

            // Copy each of the image values into the native structures
            for (int i = 0; i < photoCount; i++) {
                images[i].name = imageObjects.get(i).getString("imageName");
                images[i].time = imageObjects.get(i).getDouble("time");

                JSONObject gps = imageObjects.get(i).getJSONObject("gps");
                images[i].latitude = gps.getDouble("latitude");
                images[i].longitude = gps.getDouble("longitude");
                images[i].altitude = gps.getDouble("altitude");

                // An array with fewer than 16 entries makes getDouble throw inside the loop, and
                // the catch passes null to Matrix4 instead of a partial array.
                JSONArray transform = imageObjects.get(i).getJSONArray("transformMatrix");
                float transformValues[] = new float[16];
                try {
                    for (int t = 0; t < 16; t++)
                        transformValues[t] = (float)transform.getDouble(t);
                } catch (JSONException e) {
                    transformValues = null;
                }

                Matrix4 m = new Matrix4(transformValues, true);
                // FloatBuffer.allocate gives a heap buffer, so array() returns the 16 values that
                // writeTo placed there, in that order.
                FloatBuffer b = FloatBuffer.allocate(16);
                m.writeTo(b);
                float[] arr = b.array();

                Matrix4f ret = new Matrix4f();
                ret.size  = 16;
                // The byte size is 16 times the native float size, for example 16 times 4, giving
                // 64 bytes per image. The Memory stays allocated while ret.array still references
                // it.
                long byteSize = ret.size * Native.getNativeSize(float.class);
                Pointer p = new Memory(byteSize);

                for (int a = 0; a < ret.size; a++)
                    p.setFloat((long)(a * Native.getNativeSize(float.class)), arr[a]);

                ret.array = p;
                images[i].transform = ret;
            }
        }
    }

    /**
     * Keeps only the last log line mentioning gpsOriginUpdate and converts it into a GeoOrigin.
     * Only matching lines are parsed as JSON. A read or parse error is logged and leaves
     * this.gpsOrigin unchanged, because the local copy stays null and the method returns early.
     */
    public final void readGpsOrigin(SessionLog session) throws JSONException {
        FileInputStream fis = null;
        JSONObject gpsOrigin = null;
        try {
            fis = new FileInputStream(session.logFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            JSONObject lastOrigin = null;
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("gpsOriginUpdate"))
                    lastOrigin = new JSONObject(line);
            }
            br.close();
            // Assigned only after the whole file is read, so a failure partway through discards
            // any origin already seen.
            gpsOrigin = lastOrigin;
        } catch (FileNotFoundException e) {
            logger.logError(e);
            logger.logInfo("File not found: " + e.toString());
        } catch (JSONException | IOException e) {
            logger.logError(e);
        } finally {
            // The finally block closes the stream even when reading or parsing throws partway
            // through.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    logger.logError(e);
                }
            }
        }

        if (gpsOrigin == null)
            return;

        // As in readPhotos, the substring match does not ensure a top-level key; a missing key, or
        // any of the six fields below, throws JSONException to the caller.
        JSONObject origin = gpsOrigin.getJSONObject("gpsOriginUpdate");


        GeoOrigin.GeoOriginByValue ret = new GeoOrigin.GeoOriginByValue();

        ret.latitude = origin.getDouble("latitude");
        ret.longitude = origin.getDouble("longitude");
        ret.altitude = origin.getDouble("altitude");
        ret.x = origin.getDouble("x");
        ret.y = origin.getDouble("y");
        ret.z = origin.getDouble("z");

        this.gpsOrigin = ret;
    }

    /**
     * Treats the flat array as column-major: row r is built from indices r, r+4, r+8 and r+12. For
     * example, row 1 gives indices 1, 5, 9 and 13, joined by commas using Float's toString.
     */
    public final String formatMatrixRow(int row, float[] values) {
        String s = "";
        s += values[row + 0] + ",";
        s += values[row + 4] + ",";
        s += values[row + 8] + ",";
        s += values[row + 12] + "";
        return s;
    }

    /**
     * Loads the inputs, calls MideDex once and writes the results into fileDir. It returns false
     * before the native call when any input is missing or unreadable, and true after the files are
     * written. File names use "gps" for the GPS source and "rtk" for every other source.
     */
    public boolean run(File fileDir, File locationsFile, SessionLog session, PositionSource source, boolean exportDebugData) {

        // Parse locations file
        try {
            readLocations(locationsFile, source);
        } catch (IOException e) {
            logger.logError(e);
            return false;
        }

        // readLocations always assigns arSamples when it returns normally, so an empty locations
        // file is caught by the count test.
        if (arSamples == null || sampleCount == 0)
            return false;

        // Parse reference location from the session log
        try {
            // Catches any Exception, so a missing origin key also ends the run with false.
            readGpsOrigin(session);
        } catch (Exception e) {
            logger.logError(e);
            return false;
        }

        // Parse image list
        try {
            readPhotos(session);
        } catch (JSONException e) {
            logger.logError(e);
            return false;
        }

        if (photos == null || photoCount == 0)
            return false;

        // Checked after the photos; the origin is also written as the first row of the
        // all-locations file.
        if (gpsOrigin == null)
            return false;

        // MideDex takes the offset by value, so it needs a non-null vector before the call.
        if (cameraOffset == null) {
            logger.logDebug("No camera offset, using (0,0,0)");
            setCameraOffset(0.0f, 0.0f, 0.0f);
        }


        MideDexLibrary mng = MideDexLibrary.INSTANCE;
        MideDexResult result = null;

        boolean writeDebugData = false;
        String debugDataPath = "";
        if (exportDebugData) {
            String name = "zenrivik_";
            // The debug folder is named zenrivik_gps or zenrivik_rtk. The result of mkdir is not
            // checked, so an existing folder is simply reused.
            if (source.equals(PositionSource.GPS))
                name += "gps";
            else
                name += "rtk";
            writeDebugData = true;
            File folder = new File(fileDir, name);
            folder.mkdir();
            debugDataPath = folder.getAbsolutePath();
        }

        // Call MideDex to process the locations (ar samples)
        result = mng.processGeoLocations(arSamples, sampleCount, photos, photoCount, gpsOrigin, cameraOffset, zenriVikOptions, source.equals(PositionSource.GPS), writeDebugData, debugDataPath);

        // Save the MideDex logs
        logs = result.logs.getStringArray(0, result.nbLogs);

        // Save the resulting AR locations
        if (result.locationsAr.array != null)
            locationsAr = result.locationsAr.asArray();

        // Save the resulting raw GPS locations
        if (result.locationsGpsRaw.array != null)
            locationsGpsRaw = result.locationsGpsRaw.asArray();

        // Save the resulting fitted AR locations
        if (result.locationsArFitted.array != null)
            locationsArFitted = result.locationsArFitted.asArray();

        // Save the resulting raw sampled GPS locations
        if (result.locationsGpsRawSampled.array != null)
            locationsGpsRawSampled = result.locationsGpsRawSampled.asArray();

        // Save the resulting sampled GPS locations
        if (result.locationsGpsSampled.array != null)
            locationsGpsSampled = result.locationsGpsSampled.asArray();

        // Save the resulting offset locations
        if (result.locationsGpsOffsetSampled.array != null)
            locationsGpsOffsetSampled = result.locationsGpsOffsetSampled.asArray();

        // Save the resulting AR corrected GPS locations
        if (result.locationsGpsArCorrected.array != null)
            locationsGpsArCorrected = result.locationsGpsArCorrected.asArray();

        // Save the resulting GPS locations adjusted by ZenriVik
        if (result.locationsZenriVik.array != null)
            locationsZenriVik = result.locationsZenriVik.asArray();

        // Save the ZenriVik AR input
        if (result.inputArZenriVik.array != null)
            inputArZenriVik = result.inputArZenriVik.asArray();

        // Save the ZenriVik GPS input
        if (result.inputGeoPositionsZenriVik.array != null)
            inputGeoPositionsZenriVik = result.inputGeoPositionsZenriVik.asArray();

        // Save the ZenriVik output
        if (result.outputGeoPositionsZenriVik.array != null)
            outputGeoPositionsZenriVik = result.outputGeoPositionsZenriVik.asArray();


        // Convert the computed transform to a matrix
        if (result.transform != null) {
            if (result.transform.array != null)  {
                float[] transformValues = result.transform.asFloatArray();
                Matrix4 m = new Matrix4(transformValues, false);
            }
        }


        // Export the data

        String gpsFileSourceName = source.equals(PositionSource.GPS) ? "gps" : "rtk";

        // For a GPS source, for example, these names resolve to files such as
        // _locations_gps_raw_sampled.csv and midedex_gps_logs.txt.
        File arLocationsCsv = new File(fileDir, "_locations_ar.csv");
        File rawSampledCsv = new File(fileDir, "_locations_" + gpsFileSourceName + "_raw_sampled.csv");
        File offsetSampledCsv = new File(fileDir, "_locations_" + gpsFileSourceName + "_offset_sampled.csv");
        File arCorrectedCsv = new File(fileDir, "_locations_" + gpsFileSourceName + "_ar_corrected.csv");
        File mapperLocationsCsv = new File(fileDir, "_mapper_locations_ar.csv");
        File mapperOffsetLocationsCsv = new File(fileDir, "_mapper_locations_" + gpsFileSourceName + "_offset_sampled.csv");
        File mapperArCorrectedLocationsCsv = new File(fileDir, "_mapper_locations_" + gpsFileSourceName + "_ar_corrected.csv");
        File maticArCorrectedLocationsCsv = new File(fileDir, "_matic_locations_" + gpsFileSourceName + "_ar_corrected.csv");
        File allLocationsCsv = new File(fileDir, "_all_locations.csv");
        // This file is opened later in append mode, so repeated runs into the same folder add to
        // it rather than replace it.
        File logsFile = new File(fileDir, "midedex_" + gpsFileSourceName + "_logs.txt");

        // Save the locations
        writeLocations(arLocationsCsv, locationsAr);
        // These arrays default to {}, so the calls run even when MideDex returned no array for
        // them.
        writeLocations(rawSampledCsv, locationsGpsRawSampled);
        writeLocations(offsetSampledCsv, locationsGpsOffsetSampled);
        writeLocations(arCorrectedCsv, locationsGpsArCorrected);
        // The same AR-corrected array is also written in the headerless matic layout.
        writeMaticLocations(maticArCorrectedLocationsCsv, locationsGpsArCorrected);

        // The fitted CSV name uses the source suffix, while its matic copy always uses the literal
        // ar.
        if ((locationsArFitted != null) && (locationsArFitted.length > 0)) {
            File fitLocationsCsv = new File(fileDir, "_locations_" + gpsFileSourceName + "_fit.csv");
            File maticFitLocationsCsv = new File(fileDir, "_matic_locations_" + "ar" + "_fitted.csv");
            writeLocations(fitLocationsCsv, locationsArFitted);
            writeMaticLocations(maticFitLocationsCsv, locationsArFitted);
        }

        if ((locationsZenriVik != null) && (locationsZenriVik.length > 0)) {
            File zenrivikLocationsCsv = new File(fileDir, "_locations_" + "zenrivik" + ".csv");
            File maticZenriVikLocationsCsv = new File(fileDir, "_matic_locations_" + "zenrivik" + ".csv");
            writeLocations(zenrivikLocationsCsv, locationsZenriVik);
            writeMaticLocations(maticZenriVikLocationsCsv, locationsZenriVik);
        }

        // Debug-only outputs: raw and sampled GPS, the ZenriVik inputs and outputs, and the three
        // mapper-format files whose File objects were created above.
        if (exportDebugData) {
            File rawCsv = new File(fileDir, "_locations_" + gpsFileSourceName + "_raw.csv");
            File sampleCsv = new File(fileDir, "_locations_" + gpsFileSourceName + "_sampled.csv");
            writeLocations(rawCsv, locationsGpsRaw);
            writeLocations(sampleCsv, locationsGpsSampled);


            if ((inputArZenriVik != null) && (inputArZenriVik.length > 0)) {
                File inputArCsv = new File(fileDir, "zenrivik_" + "input_ar" + ".csv");
                String[] HEADERS = {"name", "time", "transform"};
                CsvLog inputArLog = new CsvLog(inputArCsv, HEADERS);

                for (ImageInputLocation loc : inputArZenriVik) {
                    // Set the locale format to English
                    DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
                    // With the pattern #.####### there are at most seven fraction digits, no
                    // grouping separator and no trailing zeros. For example, 12.5 prints as 12.5
                    // and 3.123456789 as 3.1234568.
                    df.applyPattern("#.#######");

                    String transformMatrix = "";
                    // The 16 values are written row by row, separated by spaces, in one field.
                    // Absent data writes "empty" and any exception writes "err".
                    try {
                        if (loc.transform != null) {
                            if (loc.transform.array != null) {
                                // Exactly 16 floats are read from the native pointer, regardless
                                // of the size field.
                                float[] m = loc.transform.array.getFloatArray(0, 16);
                                if (m.length > 0) {
                                    // For an identity matrix, row 0 becomes 1.0,0.0,0.0,0.0 here,
                                    // and the replace below turns it into 1.0 0.0 0.0 0.0.
                                    transformMatrix += formatMatrixRow(0, m) + ",";
                                    transformMatrix += formatMatrixRow(1, m) + ",";
                                    transformMatrix += formatMatrixRow(2, m) + ",";
                                    transformMatrix += formatMatrixRow(3, m);
                                }
                                else
                                    transformMatrix = "empty";
                            } else
                                transformMatrix = "empty";
                        } else
                            transformMatrix = "empty";
                    } catch (Exception e) {
                        transformMatrix = "err";
                    }

                    // Name comes before time, matching the headers.
                    String data[] = {
                            loc.name + "",
                            df.format(loc.time) + "",
                            transformMatrix.replace(",", " ") + ""
                    };
                    // One row per image, in the order MideDex returned them.
                    inputArLog.writeRow(data);
                }
            }

            if ((inputGeoPositionsZenriVik != null) && (inputGeoPositionsZenriVik.length > 0)) {
                File inputGeoPositionsCsv = new File(fileDir, "zenrivik_" + "input_gps" + ".csv");
                // Input and output positions share writeGpsInput and therefore the same column
                // layout.
                writeGpsInput(inputGeoPositionsCsv, inputGeoPositionsZenriVik);
            }

            if ((outputGeoPositionsZenriVik != null) && (outputGeoPositionsZenriVik.length > 0)) {
                File outputCsv = new File(fileDir, "zenrivik_" + "output" + ".csv");
                writeGpsInput(outputCsv, outputGeoPositionsZenriVik);
            }

            // Save the locations in the mapper format
            writeMapperLocations(mapperLocationsCsv, locationsAr);
            // The mapper layout has no time column and writes omega, phi and kappa instead of yaw,
            // pitch and roll.
            writeMapperLocations(mapperOffsetLocationsCsv, locationsGpsOffsetSampled);
            writeMapperLocations(mapperArCorrectedLocationsCsv, locationsGpsArCorrected);
        }

        // Save the locations
        String[] ALL_HEADERS = {"time", "image", "latitude", "longitude", "altitude", "yaw", "pitch", "roll", "xyAccuracy", "zAccuracy"};
        // Sections are separated by one-column "///" marker rows, in a fixed order: origin, AR,
        // sampled, offset, AR corrected, then ZenriVik only when present.
        CsvLog allLog = new CsvLog(allLocationsCsv, ALL_HEADERS);

        // Save a dummy header
        allLog.writeRow(new String[] {"/// Origin"});

        // Add the origin location
        ImageLocation origin = new ImageLocation();
        // A synthetic row: time, angles and accuracies are zero, and the position comes from
        // gpsOrigin, which the check above guarantees is non-null.
        origin.name = "Origin";
        origin.time = 0.0;
        origin.latitude = gpsOrigin.latitude;
        origin.longitude = gpsOrigin.longitude;
        origin.altitude = gpsOrigin.altitude;
        origin.yaw = 0.0f;
        origin.pitch = 0.0f;
        origin.roll = 0.0f;
        origin.xyAccuracy = 0.0;
        origin.zAccuracy = 0.0;
        writeLocation(allLog, origin);

        // Any source other than GPS is labelled RTK in the section markers.
        String name = "";
        if (source == PositionSource.GPS)
            name = "GPS";
        else
            name = "RTK";

        // Save a dummy header
        allLog.writeRow(new String[] {"/// AR"});

        // Save the locations
        for (int c = 0; c < locationsAr.length; c++)
            writeLocation(allLog, locationsAr[c]);

        // Save a dummy header
        allLog.writeRow(new String[] {"/// " + name + "_sampled"});

        // Save the locations
        for (int c = 0; c < locationsGpsSampled.length; c++)
            writeLocation(allLog, locationsGpsSampled[c]);

        // Save a dummy header
        allLog.writeRow(new String[] {"/// " + name + "_offset_sampled"});

        // Save the locations
        for (int c = 0; c < locationsGpsOffsetSampled.length; c++)
            writeLocation(allLog, locationsGpsOffsetSampled[c]);

        // Save a dummy header
        allLog.writeRow(new String[] {"/// " + name + "_ar_corrected"});

        // Save the locations
        for (int c = 0; c < locationsGpsArCorrected.length; c++)
            writeLocation(allLog, locationsGpsArCorrected[c]);

        // Without ZenriVik results, the file ends with the ar_corrected section.
        if ((locationsZenriVik != null) && (locationsZenriVik.length > 0)) {
            // Save a dummy header
            allLog.writeRow(new String[] {"/// " + name + "_zenrivik"});

            // Save the locations
            for (int c = 0; c < locationsZenriVik.length; c++)
                writeLocation(allLog, locationsZenriVik[c]);
        }

        // Append the MideDex logs to the log file
        try (PrintWriter pw = new PrintWriter(new FileOutputStream(logsFile, true))) {
            // Each MideDex log line goes both to the text file and to the debug logger.
            for (String log : logs) {
                pw.println(log);
                logger.logDebug("MideDex: " + log);
            }
        } catch (IOException e) {
            // A failure to write the log file is only logged; run still goes on to clean up and
            // return true.
            logger.logError(e);
        }

        // Clean up MideDex resources
        mng.cleanup();

        // Every false return happens before processGeoLocations, so cleanup is needed only on this
        // path.
        return true;
    }


    /**
     * Replaces cameraOffset with a new structure holding each value divided by 100. For example,
     * (10, 0, -5) becomes (0.1, 0, -0.05). It must be called before run for the offset to reach
     * MideDex.
     */
    public void setCameraOffset(float x, float y, float z) {
        cameraOffset = new Vector3fByValue();
        cameraOffset.x = x / 100.0f;
        cameraOffset.y = y / 100.0f;
        cameraOffset.z = z / 100.0f;
    }


    // Helper method to save ZenriVik GPS positions
    public final void writeGpsInput(final File outputFile, GeoPosition[] positions) {
        // Used for both ZenriVik input and output positions. Only time goes through the
        // DecimalFormat; the other fields use Double or Float toString, which can produce exponent
        // form such as 1.0E-5.
        final String HEADERS[] = {"time", "x", "y", "z", "xyAccuracy", "zAccuracy"};
        CsvLog log = new CsvLog(outputFile, HEADERS);
        for (GeoPosition pos : positions) {
            // Set the locale format to English
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
            df.applyPattern("#.#######");

            // Column order matches HEADERS: time, x, y, z and the two accuracies.
            String data[] = {
                    df.format(pos.time) + "",
                    pos.x + "",
                    pos.y + "",
                    pos.z + "",
                    pos.xyAccuracy + "",
                    pos.zAccuracy + ""
            };

            log.writeRow(data);
        }
    }

    /**
     * Writes one ten-column row in the order time, name, position, yaw, pitch, roll and
     * accuracies, matching both writeLocations' headers and ALL_HEADERS in run. The trailing comma
     * in the array initializer adds no element.
     */
    public final void writeLocation(final CsvLog log, ImageLocation location) {
        // Set the locale format to English
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        df.applyPattern("#.#######");

        String data[] = {
                df.format(location.time) + "",
                location.name + "",
                location.latitude + "",
                location.longitude  + "",
                location.altitude  + "",
                location.yaw  + "",
                location.pitch  + "",
                location.roll  + "",
                location.xyAccuracy  + "",
                location.zAccuracy  + "",
        };

        log.writeRow(data);
    }

    // Helper method to save the estimated locations
    public final void writeLocations(final File outputFile, ImageLocation[] locations) {
        final String HEADERS[] = {"time", "image", "latitude", "longitude", "altitude", "yaw", "pitch", "roll", "xyAccuracy", "zAccuracy"};
        CsvLog log = new CsvLog(outputFile, HEADERS);
        // Every caller passes either a field that defaults to {} or one already checked for null
        // and length.
        for (ImageLocation location : locations) {
            writeLocation(log, location);
        }
    }

    public final void writeMapperLocations(final File outputFile, ImageLocation[] locations) {
        // Nine columns with no time; the angles come from omega, phi and kappa rather than yaw,
        // pitch and roll.
        final String HEADERS[] = {"image", "latitude", "longitude", "altitude", "omega", "phi", "kappa", "xyAccuracy", "zAccuracy"};
        CsvLog log = new CsvLog(outputFile, HEADERS);
        for (ImageLocation location : locations) {
            String data[] = {
                    location.name + "",
                    location.latitude + "",
                    location.longitude + "",
                    location.altitude + "",

                    location.omega + "",
                    location.phi + "",
                    location.kappa + "",

                    location.xyAccuracy + "",
                    location.zAccuracy + "",
            };

            log.writeRow(data);
        }
    }

    public final void writeMaticLocations(final File outputFile, ImageLocation[] locations) {
        // This CsvLog is created without a header list, and each row carries name, position, yaw,
        // pitch, roll and the two accuracies.
        CsvLog log = new CsvLog(outputFile);
        for (ImageLocation location : locations) {
            String data[] = {
                    location.name + "",
                    location.latitude + "",
                    location.longitude + "",
                    location.altitude + "",

                    location.yaw + "",
                    location.pitch + "",
                    location.roll + "",

                    location.xyAccuracy + "",
                    location.zAccuracy + "",
            };

            log.writeRow(data);
        }
    }

}
