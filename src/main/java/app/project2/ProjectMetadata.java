/*
 * Keeps one project's metadata as an in-memory JSON object backed by the file projectMetadata.json
 * in that project's folder. The constructor loads the file, and if the file is missing or
 * unreadable after retries it builds a default object and writes it at once. Getters read keys
 * from memory and return a fallback such as -1, "", null, false or UNKNOWN instead of throwing.
 * Setters change only memory, so saveToFile must follow to persist them, and reload swaps memory
 * for the file's contents. All instances share one static read-write lock, so file reads can run
 * together while a write excludes them.
 */
package app.project2;

import android.annotation.SuppressLint;
import android.content.Context;

import app.callbacks.NoOpReadCallback;
import app.cloud.projects.ProjectsApi.ProjectState;
import app.crs2.CrsPair;
import app.sites.Site;
import app.storage.FileStorage;
import app.storage2.ProjectFiles;
import app.ui.actions.SharedCallbacks;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

import static logging.Logger2.LOG;

public class ProjectMetadata {

    /**
     * Project name; it locates the metadata file and is also parsed as a date by
     * getSecondsSince2001.
     */
    public String name;
    /**
     * True only when the constructor found and parsed an existing file; otherwise defaults were
     * created and saved.
     */
    public final boolean loadedFromFile;
    public Context context;
    /**
     * Every getter and setter works on this object, and a successful reload replaces it wholesale.
     */
    public JSONObject metadata;

    /**
     * Static, so the locks cover every project's metadata file at once, not just this instance's.
     */
    public static final Lock readLock;
    public static final Lock writeLock;

    static {
        ReentrantReadWriteLock reentrantLock = new ReentrantReadWriteLock();
        readLock = reentrantLock.readLock();
        writeLock = reentrantLock.writeLock();
    }

    /**
     * The read returns null when the file is absent or five read attempts fail, and that null
     * decides whether defaults are built.
     */
    public ProjectMetadata(final Context context, final String name) {
        this.context = context;
        this.name = name;
        metadata = readMetadataFile(context, name, 0, NoOpReadCallback.INSTANCE);
        loadedFromFile = metadata != null;

        if (!loadedFromFile) {
            metadata = new JSONObject();
            try {
                metadata.put("name", name);
                metadata.put("id", UUID.randomUUID().toString());
                // -1 is also the value getCloudId returns when the key is absent.
                metadata.put("cloudId", -1);
                metadata.put("processingState", ProjectState.UNKNOWN.toString());
                metadata.put("remoteImagesCount", 0);
                // Derived from the name, so a name that is not a yyyy-MM-dd-HH-mm-ss date stores
                // -1 here.
                metadata.put("dateCreated", getSecondsSince2001());
            } catch (JSONException e) {
                LOG.error("ProjectMetadata: unable to create Json");
            }
            LOG.info("ProjectMetadata not read correctly: write to project metadata");
            // The object is saved even if a put above failed, so the file holds whatever keys were
            // added before the failure.
            saveToFile();
        }
    }

    /**
     * Parses the project name as yyyy-MM-dd-HH-mm-ss and returns the seconds from 1 Jan 2001 00:00
     * to it. Both dates use the default time zone, so the offset cancels. For example,
     * "2001-01-01-00-01-00" gives 60.0. Returns -1 when the name does not parse.
     */
    public final double getSecondsSince2001() {
        //Calculate seconds between 1/1/2001 and project name
        double startReference;
        double endReference;
        double seconds;
        try {
            // DateFormat.parse(String) reads from the start of the text and need not consume all
            // of it, so a name with extra text after the date still parses.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            long startDate = sdf.parse(name).getTime();
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.set(2001, Calendar.JANUARY, 1, 0, 0, 0);
            // Calendar.getInstance carries the current millisecond, which the six-field set leaves
            // alone, so it is cleared to make the reference exactly midnight.
            startCalendar.set(Calendar.MILLISECOND, 0);
            long endDate = startCalendar.getTime().getTime();
            // startReference holds the 2001 reference and endReference the parsed name, so names
            // after 2001 give a positive number of seconds.
            startReference = (double) endDate;
            endReference = (double) startDate;
            seconds = (endReference - startReference) / 1000;
        } catch (ParseException e) {
            LOG.logThrowable(e);
            seconds = -1;
        }
        return seconds;
    }

    public int getCloudId() {
        try {
            return metadata.getInt("cloudId");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getCloudId");
            return -1;
        }
    }

    /**
     * When dateCreated is missing or not numeric, the value is recomputed from the project name
     * rather than returned as -1.
     */
    public double getDateCreated() {
        try {
            return metadata.getDouble("dateCreated");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getDateCreated");
            return getSecondsSince2001();
        }
    }

    /**
     * A missing locationInformation object and a missing key both land in the catch and give -1.
     */
    public int getHorizontalAccuracyUpdateCount() {
        try {
            return metadata.getJSONObject("locationInformation").getInt("horizontalAccuracyUpdateCount");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getHorizontalAccuracyUpdateCount");
            return -1;
        }
    }

    public double getHorizontalAccuracyUpdateTotal() {
        try {
            return metadata.getJSONObject("locationInformation").getDouble("horizontalAccuracyUpdateTotal");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getHorizontalAccuracyUpdateTotal");
            return -1;
        }
    }

    public int getInitialImageCount() {
        try {
            return metadata.getInt("initial_image_count");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getInitialImageCount");
            return -1;
        }
    }

    /**
     * Unlike the numeric getters, this returns null when the coordinate system is missing, so
     * callers must check for null.
     */
    public String getInputCsName() {
        try {
            return metadata.getJSONObject("locationInformation").getJSONObject("coordinateSystem").getString("name");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to read inputCs name");
            return null;
        }
    }

    /**
     * Reads the stored "name" key, not the name field, and returns "" when that key is absent.
     */
    public String getName() {
        try {
            return metadata.getString("name");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The origin getters all read the nested "origin" object and return -1 if the object or the
     * key is absent.
     */
    public double getOriginLatitude() {
        try {
            return metadata.getJSONObject("origin").getDouble("latitude");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getOriginLatitude");
            return -1;
        }
    }

    public double getOriginHorizontalAccuracy() {
        try {
            return metadata.getJSONObject("origin").getDouble("horizontalAccuracy");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getOriginHorizontalAccuracy");
            return -1;
        }
    }

    public double getOriginVerticalAccuracy() {
        try {
            return metadata.getJSONObject("origin").getDouble("verticalAccuracy");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getOriginVerticalAccuracy");
            return -1;
        }
    }

    public double getOriginLongitude() {
        try {
            return metadata.getJSONObject("origin").getDouble("longitude");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getOriginLongitude");
            return -1;
        }
    }

    public double getOriginAltitude() {
        try {
            return metadata.getJSONObject("origin").getDouble("altitude");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getOriginalAltitude");
            return -1;
        }
    }

    /**
     * A missing state reads as UNKNOWN, the same value the constructor writes for new metadata.
     */
    public String getProcessingState() {
        try {
            return metadata.getString("processingState");
        } catch (JSONException e) {
            return ProjectState.UNKNOWN.toString();
        }
    }

    public int getRemoteImagesCount() {
        try {
            return metadata.getInt("remoteImagesCount");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * All four site keys must be present, as setProcessingOutputs writes them together; any
     * missing key yields null. siteId is read as an int and the other three as strings.
     */
    public Site getSite() {
        try {
            return new Site(
                    metadata.getString("siteName"),
                    metadata.getInt("siteId"),
                    metadata.getString("siteUUID"),
                    metadata.getString("siteDistance")
            );
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns "" rather than null when the location source is absent.
     */
    public String getSource() {
        try {
            return metadata.getJSONObject("locationInformation").getString("source");
        } catch (JSONException e) {
            return "";
        }
    }

    public int getVerticalAccuracyUpdateCount() {
        try {
            return metadata.getJSONObject("locationInformation").getInt("verticalAccuracyUpdateCount");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getVerticalAccuracyUpdateCount");
            return -1;
        }
    }

    public double getVerticalAccuracyUpdateTotal() {
        try {
            return metadata.getJSONObject("locationInformation").getDouble("verticalAccuracyUpdateTotal");
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to getVerticalAccuracyUpdateTotal");
            return -1;
        }
    }

    /**
     * A project without the is_demo flag counts as not demo.
     */
    public boolean isDemo() {
        try {
            return metadata.getBoolean("is_demo");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Reads metadata from file. returns success
     */
    public boolean reload() {
        // On failure the previous metadata is kept, so check the return value to know if it was refreshed.
        final JSONObject json = readMetadataFile(context, name, 0, SharedCallbacks.UNLOCK_CALLBACK);
        // json is null when the file is missing or five attempts fail; this read passes
        // SharedCallbacks.UNLOCK_CALLBACK, so its prepare runs before each attempt, where the
        // constructor passes a no-op.
        if (json != null) {
            metadata = json;
        }
        return json != null;
    }

    /**
     * Reads and parses the file, recursing with attempt + 1 after a failed read or bad JSON; the
     * call with attempt 5 gives up, so at most five reads happen (attempts 0 to 4). Returns null
     * when the file does not exist or every attempt fails. Existence is checked again on each
     * attempt, and readCallback.prepare runs before each read.
     */
    public final JSONObject readMetadataFile(final Context context, final String projectName, int attempt, PreReadCallback readCallback) {

        readLock.lock();

        // The lock is released by hand on each return path, since there is no finally block.
        if (!ProjectFiles.getProjectFile(context, projectName, "projectMetadata.json").exists()) {
            LOG.info("ProjectMetadata: file does not exits for %s, creating one.", projectName);
            readLock.unlock();
            return null;
        }

        // This check follows the existence test, so a missing file still reports as missing at
        // attempt 5.
        if (attempt >= 5) {
            LOG.info("ProjectMetadata: Unable to get for %s, recreate a new file", projectName);
            readLock.unlock();
            return null;
        }
        readCallback.prepare();

        final String contents = new FileStorage().readFile(ProjectFiles.getProjectFile(context, projectName, "projectMetadata.json"));

        if (contents == null) {
            LOG.info("ProjectMetadata: unable to read from file. Repeat operation %d", attempt);
            readLock.unlock();
            // The lock is released before recursing and taken again by the nested call, so no lock
            // is held across a retry.
            return readMetadataFile(context, projectName, ++attempt, readCallback);
        }

        try {
            // A parse failure, such as a truncated file, is retried the same way as a failed read.
            JSONObject json = new JSONObject(contents);
            readLock.unlock();
            return json;
        } catch (JSONException e) {
            LOG.info("ProjectMetadata: unable to read from json. Repeat operation %d", attempt);
            readLock.unlock();
            return readMetadataFile(context, projectName, ++attempt, readCallback);
        }

    }

    /**
     * store the outputCRS and the TemplateOption inside JSON metadata
     *
     * @param templateOption used for the processing
     * @param crsPair        is the output CRS used for the processing
     */
    public void setProcessingOutputs(final String templateOption, final Site site, final CrsPair crsPair) {
        try {
            metadata.put("templateOption", templateOption);
            // With a null site, the previous site keys stay as they were.
            if (site != null) {
                metadata.put("siteId", site.id);
                metadata.put("siteUUID", site.uuid);
                metadata.put("siteName", site.name);
                metadata.put("siteDistance", site.distanceLabel);
            }
            //Save outputCrs if is different from null
            if (crsPair != null) {
                // A fresh object replaces any earlier outputCrs entirely, and CrsPair fields that
                // are null are left out rather than stored.
                final JSONObject outputCrsJson = new JSONObject();
                if (crsPair.horizontalName != null) {
                    outputCrsJson.put("horizontalCrsName", crsPair.horizontalName);
                }
                if (crsPair.horizontalEpsg != null) {
                    outputCrsJson.put("horizontalCrsCode", crsPair.horizontalEpsg);
                }
                if (crsPair.verticalName != null) {
                    outputCrsJson.put("verticalCrsName", crsPair.verticalName);
                }
                if (crsPair.verticalEpsg != null) {
                    outputCrsJson.put("verticalCrsCode", crsPair.verticalEpsg);
                }
                if (crsPair.geoidName != null) {
                    outputCrsJson.put("geoidName", crsPair.geoidName);
                }
                if (crsPair.geoidHeight != null) {
                    outputCrsJson.put("geoidHeight", crsPair.geoidHeight);
                }
                metadata.put("outputCrs", outputCrsJson);
            }
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to setProcessingOutputs");
        }
    }

    /**
     * projectState must not be null, since toString is called on it.
     */
    public void setProcessingState(final ProjectState projectState) {
        try {
            metadata.put("processingState", projectState.toString());
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to setProcessingState");
        }
    }

    public void setRemoteImagesCount(int remoteImagesCount) {
        try {
            metadata.put("remoteImagesCount", remoteImagesCount);
        } catch (JSONException e) {
            LOG.error("ProjectMetadata: unable to setRemoteImagesCount");
        }
    }

    /**
     * Save json object to ProjectMetadata.json
     */
    public boolean saveToFile() {
        final Context cntx = context;
        final String projectName = name;
        // The JSON is serialized before the lock is taken, so the lock is held only for the file
        // write.
        final String content = metadata.toString();
        writeLock.lock();
        boolean success = false;
        // FileOutputStream without append truncates the file, so it is fully replaced by the new
        // JSON, encoded with the platform default charset.
        try (final FileOutputStream fos = new FileOutputStream(ProjectFiles.getProjectFile(cntx, projectName, "projectMetadata.json").toString())) {
            fos.write(content.getBytes());
            LOG.info("Metadata written " + content);
            success = true;
        } catch (IOException e) {
            LOG.error("ProjectMetadata: unable to writeToFile");
        }
        writeLock.unlock();
        return success;
    }

    /**
     * Hook whose prepare runs before each read attempt in readMetadataFile, while the read lock is
     * held.
     */
    public interface PreReadCallback {
        void prepare();
    }
}
