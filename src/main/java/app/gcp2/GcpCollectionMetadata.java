/*
 * Loads one collection's metadata JSON file into memory, offers typed getters and setters over its
 * keys, and writes the whole object back to the same file. The constructor finds the file, then
 * readJsonWithRetry parses it under a shared read lock. valid records whether that produced an
 * object, and nearly every accessor returns a fallback (-1, 0, null or "") when it did not or when
 * a key is missing. Some setters save at once through writeToFile, while the coordinate-system and
 * assigned-position setters leave saving to a later writeToFile call. getSummary, getJalneRa and
 * getAssignedJalneRa gather many getters into single value objects.
 */
package app.gcp2;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.core.ThreadJsonAdapter;

import app.crs2.CrsHelper;
import app.crs2.CrsPair;

import app.gcp4.GcpFiles;

import app.geo.AxisUnit;

import logging.Logger2;

import app.site.PositionStats;

import app.storage.FileStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcpCollectionMetadata {

    /**
     * Static, so one lock pair is shared by every instance: a write to any collection's file
     * blocks reads of all of them, while concurrent reads never block each other.
     */
    public static final Lock readLock;
    public static final Lock writeLock;
    /**
     * Path of the metadata JSON; getFolderName and hasWktFile work from its parent directory.
     */
    public File file;

    /**
     * In-memory copy of the file; it is null whenever valid is false, so writeToFile does nothing
     * on an invalid instance.
     */
    public JSONObject json;
    /**
     * Set only by the constructor, to json != null; getters check it before touching json.
     */
    public boolean valid;

    static {
        // Both locks come from the same read/write lock so reads and writes exclude each other
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }


    public GcpCollectionMetadata(Context context, String collectionId) {
        // Passes a null file so the path is built from collectionId; ThreadJsonAdapter.alwaysRetry
        // becomes the callback run before each read attempt.
        this(context, null, collectionId, ThreadJsonAdapter.alwaysRetry);
    }


    public interface ReadAttemptCallback {
        // Called before each attempt to read the metadata file
        void prepare();
    }


    /**
     * A missing "outputCoordinateSystem", a missing nested object, or a missing or non-integer
     * "code" all raise JSONException and map to -1.
     */
    public int getVerticalOutputCrsCode() {
        if (!valid) return -1;
        try {
            return json.getJSONObject("outputCoordinateSystem").getJSONObject("verticalCoordinateSystem").getInt("code");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to read getVerticalOutputCrsCode");
            return -1;
        }

    }


    public String getVerticalOutputCrsName() {
        if (!valid) return null;
        try {
            return json.getJSONObject("outputCoordinateSystem").getJSONObject("verticalCoordinateSystem").getString("name");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to read getVerticalOutputCrsName");
            return null;
        }

    }

    /**
     * The stored string is expected to be a constant name, as setVerticalUnit writes it with
     * name().
     */
    public AxisUnit getVerticalUnit() {
        if (!valid) return null;
        try {
            return AxisUnit.valueOf(json.getString("verticalAxisUnit"));
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to getVerticalUnit");
            return null;
        }
    }

    public void incrementGeneratedWktCount() {
        if (valid) {
            try {
                // getGeneratedWktCount gives 0 when the key is absent, so the first call stores 1,
                // the next 2, and each increment is saved at once.
                json.put("generatedWktCount", getGeneratedWktCount() + 1);
                writeToFile();
            } catch (JSONException e) {
                Logger2.logger.error(e);
            }
        }
    }

    public boolean hasWktFile() {
        final File parentPath = file.getParentFile();
        // The WKT file sits beside the metadata file and is named after the "name" key: name
        // "North Field" gives "North Field.wkt". With "name" missing, getName returns "" and the
        // check is for ".wkt".
        return (new File(parentPath, getName() + ".wkt")).exists();
    }

    /**
     * Missing or non-boolean "jalneRa" counts as false.
     */
    public boolean isJalneRa() {
        if (!valid) return false;
        try {
            return json.getBoolean("jalneRa");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to isJalneRa");
            return false;
        }
    }

    public final JSONObject readJsonWithRetry(Context context, int n, ReadAttemptCallback callback2) {
        // The lock is held for one attempt only and is released before every return or recursive
        // retry, so a writer can get in between attempts. n counts the attempts already made:
        // calls start at 0, read at n = 0 to 4, and return null at n = 5, so there are five reads
        // at most.
        readLock.lock();
        Logger2.logger.info("GCPCollectionMetadata file path %s", file.getPath());
        // A missing file is not retried, and the null returned here leaves the instance invalid.
        if (!file.exists()) {
            Logger2.logger.info("GCPCollectionMetadata: file does not exits for %s, creating one.", getFolderName());

            readLock.unlock();
            return null;
        }
        // Give up after five failed attempts
        if (n >= 5) {
            Logger2.logger.info("GCPCollectionMetadata: Unable to get for %s, recreate a new file", getFolderName());

            readLock.unlock();
            return null;
        }

        // Runs before every read attempt, retries included.
        callback2.prepare();
        String content = new FileStorage().readFile(file);
        // Null content and unparsable JSON both count as a failed attempt and recurse with n + 1.
        if (content == null) {
            Logger2.logger.info("GCPCollectionMetadata: unable to read from file. Repeat operation %d", n);

            readLock.unlock();
            return this.readJsonWithRetry(context, n + 1, callback2);
        }
        try {
            JSONObject parsed = new JSONObject(content);
            readLock.unlock();
            return parsed;
        } catch (JSONException e) {
            Logger2.logger.info("GCPCollectionMetadata: unable to read from json. Repeat operation %d", n);
            readLock.unlock();
            return this.readJsonWithRetry(context, n + 1, callback2);
        }
    }

    /**
     * Removes the fields getJalneRa reads but keeps the WKT file and
     * "assignedJalneRa", so getJalneRa still returns a result with those fields
     * null.
     */
    public void clearJalneRa() {
        if (valid) {
            json.remove("pointUsedCountForSiteLocalisation");
            json.remove("rmse");
            json.remove("residuals");
            json.remove("siteCloudResponse");
            // Saved at once, unlike setAssignedJalneRa.
            writeToFile();
        }
    }

    /**
     * Replaces the whole "inputCoordinateSystem" object. Unlike the unit setters it neither checks
     * valid nor saves, so callers must call writeToFile afterwards.
     */
    public final void setInputCoordinateSystem(String name, int code) {
        try {
            JSONObject coordinateSystem = new JSONObject();
            coordinateSystem.put("name", name);
            coordinateSystem.put("code", code);
            json.put("inputCoordinateSystem", coordinateSystem);
        } catch (JSONException e) {
            Logger2.logger.error(e);
        }

    }

    public final void setOutputCoordinateSystem(CrsPair crsPair) {
        try {
            // coordinateSystemToJson returns null only on JSONException, and then the existing
            // output system is kept unchanged; nothing is saved here.
            JSONObject outputCrs = this.coordinateSystemToJson(crsPair);
            if (null != outputCrs) {
                json.put("outputCoordinateSystem", outputCrs);
            }
        } catch (JSONException e) {
            Logger2.logger.error(e);
        }
    }

    public void writeToFile() {
        if (null != json) {
            // The string is built before the write lock is taken, so serializing does not hold up
            // readers. IOException is only logged, so callers are not told when a save fails.
            final String content2 = json.toString();
            writeLock.lock();

            // FileOutputStream truncates the existing file, so the old content is fully replaced
            // rather than appended to.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(content2.getBytes());


                Logger2.logger.info("Metadata written " + content2);
            } catch (IOException e) {
                Logger2.logger.warn("GCPCollectionMetadata: unable to writeToFile");

            }
            writeLock.unlock();
        }
    }

    /**
     * The unit is stored by its constant name. The save runs even when invalid, but json is then
     * null and writeToFile does nothing.
     */
    public void setLocalAxisUnit(AxisUnit arbitraryUnit) {
        if (valid) {
            try {
                json.put("localAxisUnit", arbitraryUnit.name());
            } catch (JSONException e) {
                Logger2.logger.warn("GCPCollectionMetadata: unable to addArbitraryUnit");

            }
        }
        writeToFile();
    }

    /**
     * Same pattern as setLocalAxisUnit, under "horizontalAxisUnit", which getHorizontalUnit reads
     * back.
     */
    public void setHorizontalUnit(AxisUnit axisUnit) {
        if (valid) {
            try {
                json.put("horizontalAxisUnit", axisUnit.name());
            } catch (JSONException e) {
                Logger2.logger.warn("GCPCollectionMetadata: unable to addHorizontalUnit");

            }
        }
        writeToFile();
    }

    /**
     * Same pattern as setLocalAxisUnit, under "verticalAxisUnit".
     */
    public void setVerticalUnit(AxisUnit axisUnit) {
        if (valid) {
            try {
                json.put("verticalAxisUnit", axisUnit.name());
            } catch (JSONException e) {
                Logger2.logger.warn("GCPCollectionMetadata: unable to addVerticalUnit");
            }
        }
        writeToFile();
    }

    /**
     * The pair is stored whole under "assignedJalneRa"; only the top-level coordinate
     * systems below are filled when empty. Nothing is written to disk here.
     */
    public final void setAssignedJalneRa(PositionStats position) {
        try {
            JSONObject jalneRa = new JSONObject();
            jalneRa.put("folderName", position.label);
            jalneRa.put("id", position.description);
            jalneRa.put("outputCoordinateSystem", coordinateSystemToJson(position.crs));
            jalneRa.put("dateCreated", position.dateCreated);
            jalneRa.put("name", position.source);
            jalneRa.put("rmseError", position.maxValue);
            // org.json drops a key put with a null value, so with no residuals the stored object
            // has no "residuals", and getAssignedJalneRa later gets null from parseResiduals.
            jalneRa.put("residuals", null == position.valuesByKey ? null : residualsToJson(position.valuesByKey));
            jalneRa.put("unit", position.unit);
            jalneRa.put("pointUsedCount", position.count);
            jalneRa.put("siteCloudResponse", position.comment);
            jalneRa.put("isFromCloud", position.valid);
            json.put("assignedJalneRa", jalneRa);
            // getOutputCoordinateSystem gives a pair with null names when no output system is
            // stored, so this fills one in only when none exists and never overwrites it.
            if (null == getOutputCoordinateSystem().horizontalName) {
                setOutputCoordinateSystem(position.crs);
            }
            // Likewise, the input system is set from the pair's horizontal part only when no input
            // name is stored yet.
            if (null == getInputName()) {
                setInputCoordinateSystem(position.crs.horizontalName, position.crs.horizontalEpsg);
            }
        } catch (JSONException e) {
            Logger2.logger.error(e);
        }
    }

    public AxisUnit getLocalAxisUnit() {
        if (!valid) return null;
        try {
            return AxisUnit.valueOf(json.getString("localAxisUnit"));
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to getArbitraryUnit");
            return null;
        }
    }

    /**
     * All or nothing: any missing or mistyped field under "assignedJalneRa" makes the method
     * return null without logging. "residuals" is the exception, because parseResiduals catches
     * its own error and yields null.
     */
    public PositionStats getAssignedJalneRa() {
        if (!valid) return null;
        try {
            PositionStats position = new PositionStats();
            final JSONObject jalneRa = json.getJSONObject("assignedJalneRa");
            position.label = jalneRa.getString("folderName");
            position.description = jalneRa.getString("id");
            // Built from the top-level output system, not the copy stored inside
            // "assignedJalneRa".
            position.crs = this.getOutputCoordinateSystem();
            position.dateCreated = jalneRa.getDouble("dateCreated");
            position.source = jalneRa.getString("name");
            position.maxValue = jalneRa.getDouble("rmseError");
            position.valuesByKey = parseResiduals(jalneRa);
            position.unit = AxisUnit.valueOf(jalneRa.getString("unit"));
            position.count = jalneRa.getInt("pointUsedCount");
            position.comment = jalneRa.getString("siteCloudResponse");
            position.valid = jalneRa.getBoolean("isFromCloud");
            return position;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * -1 when the key is missing or invalid, the same fallback getJalneRa passes on.
     */
    public double getDateCreated() {
        if (!valid) return -1;
        try {
            return json.getDouble("dateCreated");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to getDateCreated");
            return -1;
        }
    }

    /**
     * Name of the directory that holds the metadata file; with the default path that is the
     * collection id. Null when file or its parent is null.
     */
    public String getFolderName() {
        if (null != file && file.getParentFile() != null) {
            return file.getParentFile().getName();
        }

        return null;
    }

    public GcpCollection getSummary() {
        if (!valid) return null;
        // Each getter reads json again and logs its own warning for each absent key, so a sparse
        // file yields many warnings but still a summary. hasWktFile is reached only for a valid
        // instance.
        return new GcpCollection(
                getFolderName(),
                getId(),
                getDateCreated(),
                getName(),
                getInputName(),
                getInputCode(), getHorizontalOutputName(), getHorizontalOutputCode(),
                getVerticalOutputCrsName(), getVerticalOutputCrsCode(), getGeoidName(),
                getGeoidHeight(), getHorizontalUnit(), getVerticalUnit(), getLocalAxisUnit(),
                getJalneRa(),
                getAssignedJalneRa(),
                getOutputCoordinateSystem(), isJalneRa(), hasWktFile());
    }

    public int getGeneratedWktCount() {
        // Falls back to 0, not -1, so incrementGeneratedWktCount can add to it directly.
        if (!valid) return 0;
        try {
            return json.getInt("generatedWktCount");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to read getGeneratedWktCount");
            return 0;
        }

    }

    public String getGeoidName() {
        if (!valid) return null;
        try {
            // coordinateSystemToJson always writes a "geoid" object, which is empty when geoidName
            // is null, so the missing name then turns into null through JSONException.
            return json.getJSONObject("outputCoordinateSystem").getJSONObject("geoid").getString("name");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to read getGeoid");
            return null;
        }

    }

    public Float getGeoidHeight() {
        if (!valid) return null;
        try {
            // Stored as a double and narrowed to float here. Null when "geoidHeight" was left out
            // because crsPair.geoidHeight was null.
            return (float) json.getJSONObject("outputCoordinateSystem").getDouble("geoidHeight");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to read getGeoid");
            return null;
        }
    }

    public int getHorizontalOutputCode() {
        if (!valid) return -1;
        try {
            return json.getJSONObject("outputCoordinateSystem").getJSONObject("horizontalCoordinateSystem").getInt("code");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to read outputCs code");
            return -1;
        }
    }

    public String getHorizontalOutputName() {
        if (!valid) return null;
        try {
            return json.getJSONObject("outputCoordinateSystem").getJSONObject("horizontalCoordinateSystem").getString("name");

        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to read outputCs name");
            return null;
        }
    }

    public AxisUnit getHorizontalUnit() {
        if (!valid) return null;
        try {
            return AxisUnit.valueOf(json.getString("horizontalAxisUnit"));
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to getHorizontalUnit");
            return null;
        }
    }

    public String getId() {
        // Falls back to "" rather than null, as getName does.
        if (!valid) return "";
        try {
            return json.getString("id");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to getId");
            return "";
        }
    }

    public int getInputCode() {
        if (!valid) return -1;
        try {
            return json.getJSONObject("inputCoordinateSystem").getInt("code");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to read inputCs code");
            return -1;
        }
    }

    public String getInputName() {
        if (!valid) return null;
        try {
            return json.getJSONObject("inputCoordinateSystem").getString("name");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to read inputCs name");
            return null;
        }
    }

    public String getName() {
        if (!valid) return "";
        try {
            return json.getString("name");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to getName");
            return "";
        }
    }

    public CrsPair getOutputCoordinateSystem() {
        // Each part is read on its own, so a partly filled output system gives a pair that mixes
        // real values with null names, a null height and -1 codes.
        final String outputHorizontalCrsName = getHorizontalOutputName();
        final int outputHorizontalCrsCode = getHorizontalOutputCode();
        final String outputVerticalCrsName = getVerticalOutputCrsName();
        final int outputVerticalCrsCode = getVerticalOutputCrsCode();
        final String outputGeoidName = getGeoidName();
        final Float outputGeoidHeight = getGeoidHeight();


        return new CrsPair(outputHorizontalCrsName, outputHorizontalCrsCode, outputVerticalCrsName, outputVerticalCrsCode, outputGeoidName, outputGeoidHeight);
    }

    public final JSONObject coordinateSystemToJson(CrsPair crsPair) {
        try {
            // Builds the nested layout the output getters read: horizontalCoordinateSystem {name,
            // code}, verticalCoordinateSystem {name, code}, geoid {name}, plus geoidHeight when it
            // is non-null.
            final JSONObject outputHorizontalCrsJson = new JSONObject();
            final JSONObject outputVerticalCrsJson = new JSONObject();
            JSONObject outputGeoidJson = new JSONObject();
            final JSONObject outputCrsJson = new JSONObject();
            outputHorizontalCrsJson.put("name", crsPair.horizontalName);
            // The horizontal code is put even when CrsHelper.nullIfMinusOne yields null. org.json
            // then omits the key, and getHorizontalOutputCode reads it back as -1.
            outputHorizontalCrsJson.put("code", CrsHelper.nullIfMinusOne(crsPair.horizontalEpsg));
            outputVerticalCrsJson.put("name", crsPair.verticalName);
            // The vertical code is added only when the same call yields non-null. Otherwise it is
            // absent, and getVerticalOutputCrsCode falls back to -1.
            if (CrsHelper.nullIfMinusOne(crsPair.verticalEpsg) != null) {
                outputVerticalCrsJson.put("code", CrsHelper.nullIfMinusOne(crsPair.verticalEpsg));
            }
            if (null != crsPair.geoidName) {
                outputGeoidJson.put("name", crsPair.geoidName);
            }
            outputCrsJson.put("horizontalCoordinateSystem", outputHorizontalCrsJson);
            outputCrsJson.put("verticalCoordinateSystem", outputVerticalCrsJson);
            outputCrsJson.put("geoid", outputGeoidJson);
            if (null != crsPair.geoidHeight) {
                outputCrsJson.put("geoidHeight", crsPair.geoidHeight);
            }

            return outputCrsJson;
        } catch (JSONException e) {
            Logger2.logger.error(e);
            return null;
        }
    }

    /**
     * Expects "residuals" to be an array of {"point_id": string, "values": [numbers]} and maps
     * each id to its values in order. A later entry with a repeated point_id replaces the earlier
     * one. Any missing or mistyped part makes the whole result null rather than partial.
     */
    public HashMap<String, Double[]> parseResiduals(JSONObject metadata) {
        try {
            final JSONArray residualsJson = metadata.getJSONArray("residuals");
            HashMap<String, Double[]> residuals = new HashMap<>();

            for (int i = 0; i < residualsJson.length(); ++i) {
                final JSONObject residualJson = residualsJson.getJSONObject(i);

                final String key = residualJson.getString("point_id");
                final JSONArray values = residualJson.getJSONArray("values");

                List<Double> valueList = new ArrayList<>();
                for (int j = 0; j < values.length(); ++j) {
                    valueList.add(values.getDouble(j));
                }

                residuals.put(key, valueList.toArray(new Double[]{}));
            }
            return residuals;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Inverse of parseResiduals, using the same keys. Entries follow the map's iteration order, so
     * for a HashMap the array order is unspecified.
     */
    public final JSONArray residualsToJson(Map<String, Double[]> residuals) {
        final JSONArray result = new JSONArray();

        try {
            for (Map.Entry<String, Double[]> entry : residuals.entrySet()) {
                final JSONObject elem = new JSONObject();
                elem.put("point_id", entry.getKey());

                JSONArray values = new JSONArray();
                for (Double val : entry.getValue()) {
                    values.put(val);
                }
                elem.put("values", values);
                result.put(elem);
            }
            return result;
        } catch (JSONException e) {
            Logger2.logger.error(e);
            return null;
        }
    }

    /**
     * Only reported when the WKT file exists. Fields read from the top level of the metadata, not
     * from "assignedJalneRa".
     */
    public PositionStats getJalneRa() {
        if (!valid) return null;
        if (this.hasWktFile()) {
            PositionStats position = new PositionStats();
            position.label = getFolderName();
            position.description = getId();
            position.dateCreated = getDateCreated();
            position.source = getName();
            position.crs = this.getOutputCoordinateSystem();
            // Count and RMSE stay null when absent instead of failing the whole result, unlike
            // getAssignedJalneRa.
            Integer count = null;
            try {
                count = json.getInt("pointUsedCountForSiteLocalisation");
            } catch (JSONException ignored) {
            }
            position.count = count;
            Double rmse = null;
            try {
                rmse = json.getDouble("rmse");
            } catch (JSONException ignored) {
            }
            position.maxValue = rmse;
            // Reads the top-level residuals, which clearJalneRa removes, so after clearing this
            // gives null.
            position.valuesByKey = parseResiduals(json);
            String jalneRaCloudResponse = null;
            if (valid) {
                try {
                    jalneRaCloudResponse = json.getString("siteCloudResponse");
                } catch (JSONException e) {
                    Logger2.logger.warn("GCPCollectionMetadata: unable to getJalneRaCloudResponse");
                }
            }
            position.comment = jalneRaCloudResponse;
            // The unit comes from "localAxisUnit", not from any stored "unit" key.
            position.unit = this.getLocalAxisUnit();
            return position;
        }

        return null;
    }

    public Float getPointOutliersTolerance() {
        if (!valid) return null;
        try {
            // Narrowed from double to float; null when "pointOutliersTolerance" is absent.
            return (float) json.getDouble("pointOutliersTolerance");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to getToleranceSettingsPointOutliers");
            return null;
        }
    }

    public Float getRmsErrorTolerance() {
        if (!valid) return null;
        try {
            // Reads the "rmsError" key, which differs from "rmseError" inside "assignedJalneRa".
            return (float) json.getDouble("rmsError");
        } catch (JSONException e) {
            Logger2.logger.warn("GCPCollectionMetadata: unable to getToleranceSettingsRMSError");
            return null;
        }
    }

    public GcpCollectionMetadata(Context context, final File metadataFile, final String collectionId, ReadAttemptCallback callback2) {
        // An explicit metadataFile wins. Otherwise both collectionId and context are needed to
        // build the default path, and without them the instance is left invalid with file null.
        if (null != metadataFile) {
            this.file = metadataFile;
        } else if (null != collectionId && null != context) {
            // The root is created before the collection directory, since mkdir makes only the last
            // path component; whether it worked is only logged through mkdir's boolean result.
            if (!GcpFiles.getCollectionsRoot(context).exists()) {
                Logger2.logger.info("GCPCollectionMetadata made root path: %s", GcpFiles.getCollectionsRoot(context).mkdir());
            }
            if (!GcpFiles.getCollectionDir(context, collectionId).exists()) {
                Logger2.logger.info("GCPCollectionMetadata made collection path: %s", GcpFiles.getCollectionDir(context, collectionId).mkdir());
            }
            // The file name is fixed, so each collection folder holds a single metadata file,
            // GCPCollectionMetadata.json, under the app's external files directory.
            String path = context.getExternalFilesDir(null) +
                    File.separator +
                    "GCPCollections" +
                    File.separator +
                    collectionId +
                    File.separator +
                    "GCPCollectionMetadata.json";
            this.file = new File(path);
        } else {
            this.json = null;
            this.valid = false;
            return;
        }
        // The file is read only here; later changes on disk are not seen by this instance unless a
        // new one is built.
        this.json = readJsonWithRetry(context, 0, callback2);
        this.valid = (null != this.json);
    }
}
