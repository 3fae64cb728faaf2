/*
 * Stores ground control point collections on disk under the app's external files folder, in
 * GCPCollections/<collection id>. Each collection has a Records folder holding one JSON file per
 * point and an optional CSV log beside it, an Images folder with one subfolder per point, and a
 * .wkt site localization file named after the collection. The path builders near the end fix this
 * layout, and every loader, rename, link-clearing, delete and export method goes through them.
 * Pure list helpers sort points into local or global and linked or unlinked groups, while the
 * parsers turn residual and RMSE JSON into arrays, numbers or PositionStats.
 */
package app.gcp4;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.gardelio.R;
import com.gardelio.activities.GCPImagesActivity;

import app.controlpoints.ControlPointExporter;
import app.cloud.projects.FilterPredicate;
import app.collection.CollectionOpfHolder;
import app.collection.PointCollectionOpfData;
import app.crs2.CrsPair;
import app.dialogs.AxesOrientationDialog;
import app.gcp.ui.PointsFilterPopup;
import app.gcp2.GcpCollection;
import app.gcp2.GcpCollectionMetadata;
import app.geo.AxisUnit;
import app.geo.LocationCrs;
import app.gnss2.NmeaCsvLogger;
import app.math.ChainUtils;
import app.prefs.AppPreferences;
import app.share.CsvExporter;
import app.site.PositionStats;
import app.storage.FileStorage;
import app.storage2.ProjectFiles;

import util.WindowUtils;

import logging.Logger2;

import gcp.GcpMetadata;
import gcp.GcpPoint;

import app.core.ThreadJsonAdapter;
import com.google.gson.FieldNamingPolicy;

import kotlin.text.StringsKt;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcpFiles {

    /**
     * Counts the points whose isLocal() is true. An empty list gives 0.
     */
    public static int countLocalPoints(ArrayList<GcpPoint> gcpRecords) {
        int count = 0;
        for (GcpPoint point : gcpRecords) {
            if (point.isLocal()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a new local point name from the collection's stored name (not its id) and the number
     * of JSON records plus one. For example, with collection name "Site" and 4 records the first
     * try is "Site_local_5". If that name is taken, uniqueFileName tries "Site_local_5_local_6".
     */
    public static String uniqueLocalName(Context context, String collectionName) {
        String collectionName2 = new GcpCollectionMetadata(context, null, collectionName, ThreadJsonAdapter.alwaysRetry).getName();
        File[] recordNames = GcpFiles.getRecordsDir(context, collectionName).listFiles(
                JsonFileAcceptor.INSTANCE);
        // listFiles gives null when the Records folder is missing, so the first local point is
        // numbered 1.
        if (recordNames == null) {
            return ChainUtils.concat(collectionName2, "_local_1");
        }
        String baseName = collectionName2 + "_local_" + (recordNames.length + 1);
        return uniqueFileName(recordNames.length + 1, baseName, recordNames);
    }

    /**
     * Horizontal name and EPSG code come from the user's input coordinate system preferences. The
     * vertical part is fixed to ellipsoidal height, and -1 means it has no EPSG code, which
     * describeCrs relies on to leave the vertical code out.
     */
    public static CrsPair createDefaultCrs(Context context) {
        CrsPair crsPair = new CrsPair();
        AppPreferences prefs = AppPreferences.INSTANCE;
        crsPair.horizontalName = prefs.getStringPref(AppPreferences.inputCsName, context);
        crsPair.horizontalEpsg = prefs.getIntPref(AppPreferences.inputCsCode, context);
        crsPair.verticalName = "Ellipsoidal height";
        crsPair.verticalEpsg = -1;
        crsPair.geoidName = null;
        return crsPair;
    }

    /**
     * The stored or default tolerance is treated as meters and converted into the collection's
     * local axis unit. For example, 0.05 m becomes about 0.164 in international feet.
     */
    public static float getPointOutliersToleranceInLocalUnit(Context context, String collectionName) {
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, null, collectionName, ThreadJsonAdapter.alwaysRetry);
        Float tolerance = metadata.getPointOutliersTolerance();
        AxisUnit unit = metadata.getLocalAxisUnit();
        // When the collection has no tolerance of its own, the app default for the collection's
        // unit is used.
        if (tolerance == null) {
            tolerance = AppPreferences.getDefaultPointOutliersTolerance(context, unit);
        }
        return LocationCrs.convertFloat(tolerance, AxisUnit.METER, unit);
    }

    /**
     * Collects what CollectionOpfHolder needs to build the collection document: assets, resources,
     * the collection summary, the target PointCollection.json path inside the collection folder,
     * and every point loaded from Records. The file is only named here, and saveCollection writes
     * it.
     */
    public static CollectionOpfHolder createPointCollection(Context context, String collectionId) {
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, null, collectionId, ThreadJsonAdapter.alwaysRetry);
        StringBuilder opfPathBuilder = new StringBuilder();
        opfPathBuilder.append(context.getExternalFilesDir(null));
        opfPathBuilder.append(File.separator)
                .append("GCPCollections")
                .append(File.separator)
                .append(collectionId)
                .append(File.separator)
                .append("PointCollection.json");

        File opfFile = new File(opfPathBuilder.toString());
        ArrayList<GcpPoint> points = loadPoints(context, collectionId);
        AssetManager assetManager = context.getAssets();
        Resources resources = context.getResources();
        GcpCollection summary = metadata.getSummary();

        return new CollectionOpfHolder(assetManager, resources, summary, opfFile, points);
    }

    /**
     * Keeps the collections accepted by FilterPredicate built with mode 1. The collections come
     * from listCollections, which skips folders without a summary.
     */
    public static List<GcpCollection> getFilteredCollections(Context context) {
        ArrayList<GcpCollection> collections = listCollections(context);
        return (List<GcpCollection>) collections.stream()
                .filter(new FilterPredicate(context, 1))
                .collect(Collectors.toList());
    }

    /**
     * Returns a new list in input order. GLOBAL_POINTS and LOCAL_POINTS keep only unlinked points
     * of that kind, LINKED_POINTS keeps only global points that carry a linkId, and ALL copies
     * every point.
     */
    public static ArrayList<GcpPoint> filterPoints(PointsFilterPopup.PointsSource pointsSource, ArrayList<GcpPoint> gcpRecords) {
        ArrayList<GcpPoint> filteredPoints = new ArrayList<>();
        for (GcpPoint point : gcpRecords) {
            switch (pointsSource) {
                case ALL:
                    filteredPoints.add(point);
                    break;
                case GLOBAL_POINTS:
                    if (point.isGlobal() && point.linkId == null) {
                        filteredPoints.add(point);
                        break;
                    }
                    break;
                case LOCAL_POINTS:
                    if (point.isLocal() && point.linkId == null) {
                        filteredPoints.add(point);
                        break;
                    }
                    break;
                case LINKED_POINTS:
                    if (point.isGlobal() && point.linkId != null) {
                        filteredPoints.add(point);
                        break;
                    }
                    break;
            }
        }
        return filteredPoints;
    }

    /**
     * Keeps every point that is not local and every local point with no linkId. Local points that
     * carry a linkId are dropped.
     */
    public static ArrayList<GcpPoint> excludeUnlinkedLocalPoints(ArrayList<GcpPoint> gcpPoints) {
        ArrayList<GcpPoint> validPoints = new ArrayList<>();

        for (GcpPoint point : gcpPoints) {
            if (point.isLocal()) {
                if (point.linkId == null) {
                    validPoints.add(point);
                }
            } else {
                validPoints.add(point);
            }
        }

        return validPoints;
    }

    /**
     * Expects {"meta":{"residuals":[[..],..]}} and returns one Double array per row, so rows may
     * differ in length. Rows are added as they are parsed, so a malformed row stops parsing and
     * the rows read before it are still returned, with the error logged.
     */
    public static ArrayList<Double[]> parseResiduals(String residualText) {
        ArrayList<Double[]> validList = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(residualText);
            JSONObject metaObject = mainObject.getJSONObject("meta");
            JSONArray jsonArray = metaObject.getJSONArray("residuals");
            for (int row = 0; row < jsonArray.length(); row++) {
                JSONArray arrayPart = jsonArray.getJSONArray(row);
                Double[] part = new Double[arrayPart.length()];
                for (int column = 0; column < arrayPart.length(); column++) {
                    part[column] = arrayPart.getDouble(column);
                }
                validList.add(part);
            }
        } catch (JSONException ex) {
            Logger2.INSTANCE.error(ex);
        }
        return validList;
    }

    /**
     * Falls back to 0.1 on each of the three axes when the list has no entry for the row, for
     * example when parsing failed and returned an empty list.
     */
    public static Double[] getResidual(ArrayList<Double[]> residuals, int row) {
        if (residuals.size() > row) {
            return residuals.get(row);
        } else {
            return new Double[]{0.1, 0.1, 0.1};
        }
    }

    /**
     * Reads meta.rmse. A parse failure leaves rmse at 0, and any result of exactly 0 is reported
     * as 0.1, so the caller never gets zero.
     */
    public static Double parseRmse(String residualText) {
        double rmse = 0.;
        try {
            JSONObject mainObject = new JSONObject(residualText);
            JSONObject metaObject = mainObject.getJSONObject("meta");
            rmse = metaObject.getDouble("rmse");
        } catch (JSONException ex) {
            Logger2.INSTANCE.error(ex);
        }
        if (rmse != 0.) {
            return rmse;
        } else {
            return 0.1;
        }
    }

    /**
     * When isValid is true the document is wrapped as {"value":{"meta":{...}}} and meta.name
     * becomes the source. Otherwise the document root holds meta directly.
     */
    public static PositionStats parseGcpMetadata(String gcpMetadataJson, boolean isValid) {
        PositionStats gcpMetadata = new PositionStats();
        JSONObject content = null;
        try {
            JSONObject primaryObject = new JSONObject(gcpMetadataJson);
            if (isValid) {
                content = primaryObject.getJSONObject("value");
            } else {
                content = primaryObject;
            }
            JSONObject metadata = content.getJSONObject("meta");
            if (isValid) {
                gcpMetadata.source = metadata.getString("name");
            }
            double rmse = metadata.getDouble("rmse");
            gcpMetadata.maxValue = rmse;
            JSONArray residuals = metadata.getJSONArray("residuals");
            HashMap<String, Double[]> data = new HashMap<>();
            // Residual rows are keyed by their index as a string ("0", "1", ...), and only the
            // first three values of each row are kept. A shorter row throws and stops parsing
            // there.
            for (int i = 0; i < residuals.length(); i++) {
                JSONArray element = residuals.getJSONArray(i);
                Double[] residualEntry = new Double[]{element.getDouble(0), element.getDouble(1), element.getDouble(2)};
                data.put(Integer.toString(i), residualEntry);
            }
            gcpMetadata.valuesByKey = data;
            gcpMetadata.unit = AxisUnit.UNKNOWN;
            gcpMetadata.valid = isValid;
        } catch (JSONException e) {
            Logger2.INSTANCE.error(e);
        }

        // The raw JSON is kept as the comment whether or not parsing succeeded.
        gcpMetadata.comment = gcpMetadataJson;
        return gcpMetadata;
    }

    /**
     * Returns the stats of each collection folder that has its .wkt file. Folders without one are
     * skipped, and a missing root gives an empty list.
     */
    public static ArrayList<PositionStats> listMetadata(Context context) {
        ArrayList<PositionStats> gcpMetadata = new ArrayList<>();
        File collectionsDirectory = getCollectionsRoot(context);
        if (!collectionsDirectory.exists()) {
            return gcpMetadata;
        }
        File[] collections = collectionsDirectory.listFiles();
        for (File collection : collections) {
            if (wktExists(context, collection.getName())) {
                gcpMetadata.add(new GcpCollectionMetadata(context, null, collection.getName(), ThreadJsonAdapter.alwaysRetry).getJalneRa());
            }
        }
        return gcpMetadata;
    }

    /**
     * Each retry appends "_local_" and the next index to the current name, so names build up. For
     * example, with index 5 and name "Site_local_5" taken, the next try is "Site_local_5_local_6".
     * Recursion stops at the first name that hasFileNamed does not find.
     */
    public static String uniqueFileName(int index, String name, File[] recordNames) {
        if (hasFileNamed(recordNames, name)) {
            return uniqueFileName(index + 1, name + "_local_" + (index + 1), recordNames);
        }
        return name;
    }

    /**
     * DEGREE, UNKNOWN and any other unit fall back to the meter label.
     */
    public static String unitLabel(AxisUnit axisUnit, Context context) {
        switch (axisUnit) {
            case METER:
                return context.getString(R.string.meter_unit);
            case FOOT_INTERNATIONAL:
                return context.getString(R.string.feet_unit);
            case FOOT_SURVEY_US:
                return context.getString(R.string.feet_us_unit);
            default:
                return context.getString(R.string.meter_unit);
        }
    }

    /**
     * EPSG 4326 is WGS 84 geographic coordinates. The vertical part matches createDefaultCrs:
     * ellipsoidal height with no code.
     */
    public static CrsPair defaultWgs84Crs() {
        CrsPair crsPair = new CrsPair();
        crsPair.horizontalName = "WGS 84";
        crsPair.horizontalEpsg = 4326;
        crsPair.verticalName = "Ellipsoidal height";
        crsPair.verticalEpsg = -1;
        crsPair.geoidName = null;
        return crsPair;
    }

    /**
     * The file name comes from the collection's stored name, so renaming the collection in its
     * metadata changes which .wkt file is looked for.
     */
    public static File getWktFile(Context context, String collectionId) {
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, null, collectionId, ThreadJsonAdapter.alwaysRetry);
        File collectionDir = getCollectionDir(context, collectionId);
        return new File(collectionDir, metadata.getName() + ".wkt");
    }

    /**
     * The collection's site localization file, the same file as getWktFile.
     */
    public static File getJalneRaFile(Context context, String collectionId) {
        return getWktFile(context, collectionId);
    }

    public static boolean hasLocalPoint(ArrayList<GcpPoint> gcpRecords) {
        for (GcpPoint point : gcpRecords) {
            if (point.isLocal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once three global points that carry a linkId are found, and false for fewer. The loop
     * stops at the third.
     */
    public static boolean hasEnoughLinkedGlobalPoints(
            ArrayList<GcpPoint> gcpRecords) {
        int count = 0;
        for (GcpPoint point1 : gcpRecords) {
            if (point1.isGlobal() && point1.linkId != null) {
                count++;
                if (count >= 3) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean wktExists(Context context, String collectionId) {
        return GcpFiles.getWktFile(context, collectionId).exists();
    }

    /**
     * Matches on the imported point's label, case-sensitively.
     */
    public static boolean containsName(String name, ArrayList<ImportedPoint> gcpRecords) {
        for (ImportedPoint point : gcpRecords) {
            if (point.label.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the top-level "wkt2" string, or null when the text is not JSON or the key is
     * missing.
     */
    public static String parseWkt2(String residualText) {
        String wkt2 = null;
        try {
            JSONObject mainObject = new JSONObject(residualText);
            wkt2 = mainObject.getString("wkt2");
        } catch (JSONException ex) {
            Logger2.INSTANCE.error(ex);
        }
        return wkt2;

    }

    /**
     * Compares against record file names (getPointNames collects fileName, not name). It reloads
     * every record from disk on each call.
     */
    public static boolean containsPointName(String name, Context context,
                                            String currentCollectionId) {
        ArrayList<GcpPoint> gcpRecords = loadPoints(context, currentCollectionId);
        ArrayList<String> names = getPointNames(gcpRecords);
        return names.contains(name);
    }

    /**
     * Clears the link on both sides. The partner record is found by matching this point's linkId
     * against point names, and it is rewritten first. Then this point's own record is rewritten.
     * Each side stores an empty string in "linkId". Each JSON file is rewritten whole.
     */
    public static void clearLinkId(Context context, String currentCollectionId, GcpPoint gcpPoint) {
        GcpPoint match = findLinkedPoint(context, currentCollectionId, gcpPoint);
        // With no linkId, or no partner found, only this point's own record is changed.
        if (match != null) {
            String recordName = match.fileName;
            // Creates the Records folder when missing so the file path below has a parent.
            if (!getRecordsDir(context, currentCollectionId).exists()) {
                getRecordsDir(context, currentCollectionId).mkdir();
            }
            File recordFile = getRecordJsonFile(context, currentCollectionId, recordName);
            try {
                FileStorage diskIO = new FileStorage();
                JSONObject json = new JSONObject(diskIO.readFile(recordFile));
                json.put("linkId", "");
                try (FileOutputStream fos = new FileOutputStream(recordFile)) {
                    fos.write(json.toString().getBytes());
                    Logger2.INSTANCE.debug("GCP metadata written " + json);
                } catch (IOException ex) {
                    Logger2.INSTANCE.info("GCP metadata: unable to writeGcpToFile");
                }
            } catch (JSONException e) {
                Logger2.INSTANCE.info("GCPMetadata: unable to removeLinkId");
            }
        }

        // The point's own record is located by its fileName.
        String recordName = gcpPoint.fileName;
        if (!getRecordsDir(context, currentCollectionId).exists()) {
            getRecordsDir(context, currentCollectionId).mkdir();
        }
        File recordFile = getRecordJsonFile(context, currentCollectionId, recordName);
        try {
            FileStorage diskIO = new FileStorage();
            JSONObject json = new JSONObject(diskIO.readFile(recordFile));
            json.put("linkId", "");
            try (FileOutputStream fos = new FileOutputStream(recordFile)) {
                fos.write(json.toString().getBytes());
                Logger2.INSTANCE.debug("GCP metadata written " + json);
            } catch (IOException ex) {
                Logger2.INSTANCE.info("GCP metadata: unable to writeGcpToFile");
            }
        } catch (JSONException e) {
            Logger2.INSTANCE.info("GCPMetadata: unable to removeLinkId");
        }
    }

    /**
     * Steps run in order: set "name" inside the JSON, rename the JSON file, rename the CSV log if
     * there is one, then rename the images folder. The JSON must be updated before it is moved,
     * because getRecordJsonFile addresses it by the old name.
     */
    public static void renameCollectionPoint(Context context, String collectionName,
                                             String pointToRename, String newName) {
        if (!getRecordsDir(context, collectionName).exists()) {
            getRecordsDir(context, collectionName).mkdir();
        }
        File recordFile = getRecordJsonFile(context, collectionName, pointToRename);
        try {
            FileStorage diskIO = new FileStorage();
            JSONObject json = new JSONObject(diskIO.readFile(recordFile));
            json.put("name", newName);
            try (FileOutputStream fos = new FileOutputStream(recordFile)) {
                fos.write(json.toString().getBytes());
                Logger2.INSTANCE.debug("GCP metadata written " + json);
            } catch (IOException ex) {
                Logger2.INSTANCE.info("GCP metadata: unable to writeGcpToFile");
            }
        } catch (JSONException e) {
            Logger2.INSTANCE.info("GCPMetadata: unable to updateName");
        }

        // The record path is built again from the old name, because the file has not been moved
        // yet.
        File gcpJsonFile = getRecordJsonFile(context, collectionName, pointToRename);
        String newNameJson = ChainUtils.concat(newName, ".json");
        File newFileJson = new File(gcpJsonFile.getParent(), newNameJson);
        gcpJsonFile.renameTo(newFileJson);

        File imuFile = getRecordFile(context, collectionName, pointToRename);
        if (imuFile.exists()) {
            String newNameCsv = newName + NmeaCsvLogger.FILE_SUFFIX;
            File newFileCsv = new File(imuFile.getParent(), newNameCsv);
            imuFile.renameTo(newFileCsv);
        }

        renameImageFolder(context, collectionName, pointToRename, newName);
    }

    /**
     * Moves the point's image folder to the new point name, then renames each image. The part
     * after the last underscore in the old base name is kept as the indicator. For example,
     * "P1_3.jpg" gives indicator "3", passed with the new name to imageFileName.
     */
    public static void renameImageFolder(Context context, String collectionName,
                                         String pointToRename, String newName) {
        // getImageDir creates the folder path when it is missing, so this check normally passes.
        File imageDir = getImageDir(context, collectionName, pointToRename);
        if (!imageDir.exists()) {
            return;
        }
        File newImageDir = getImageDir(context, collectionName, newName);

        imageDir.renameTo(newImageDir);
        File[] fileList = newImageDir.listFiles();
        if (fileList == null) {
            return;
        }
        for (File file : fileList) {
            // Get old name
            String filename1 = file.getName();
            // Each file name must contain a dot. Without one, lastIndexOf returns -1 and substring
            // throws.
            String filename2 = filename1.substring(0, filename1.lastIndexOf("."));

            String indicator = filename2.substring(filename2.lastIndexOf("_") + 1);
            String filename3 = GCPImagesActivity.Companion.imageFileName(newName, indicator);

            File newFile = new File(newImageDir, filename3);
            file.renameTo(newFile);

        }
    }

    /**
     * For each source record, creates a local counterpart and links the two in both directions.
     * metadataList and coordinates are paired by index, so coordinates must have at least as many
     * entries, each with at least three values (taken as northing, easting and height order).
     */
    public static void importPoints(Context context, String collectionId,
                                    ArrayList<GcpMetadata> metadataList,
                                    ArrayList<Double[]> coordinates) {
        // Every imported point gets the unit of the collection's assigned localization.
        AxisUnit axisUnit = new GcpCollectionMetadata(context, null,
                collectionId, ThreadJsonAdapter.alwaysRetry).getAssignedJalneRa().unit;
        for (int index = 0; index < metadataList.size(); index++) {
            GcpMetadata gcpMetadata = metadataList.get(index);
            Double[] coords = coordinates.get(index);
            FileStorage diskIO = new FileStorage();
            String name;
            try {
                name = new JSONObject(diskIO.readFile(gcpMetadata.metadataFile)).getString("name");
            } catch (JSONException e) {
                Logger2.INSTANCE.info("GCPMetadata: unable to getName");
                // An unreadable name gives an empty base, so the new name starts from "_local".
                name = "";
            }
            // The listing is repeated for each point rather than once before the loop.
            File[] allFiles = getRecordsDir(context, collectionId).listFiles(
                    JsonFileSelector.INSTANCE);
            if (allFiles == null) {
                name = ChainUtils.concat(name, "_local");
            } else {
                // Starting the index at 0 means a taken "N_local" becomes "N_local_local_1".
                name = uniqueFileName(0, ChainUtils.concat(name, "_local"), allFiles);
            }
            ImportedPoint gcpRecord = new ImportedPoint(name, coords[0], coords[1],
                    coords[2]);

            GcpMetadata newMetadata = new GcpMetadata(context, collectionId, gcpRecord.label);
            newMetadata.writeGcpEntry(true, false, gcpRecord,
                    AxesOrientationDialog.AxesOrientation.NORTHING_EASTING, axisUnit, null);

            // Linking needs both names. The source side stores the new local point's name, and the
            // new point stores the source point's name.
            String gcpRecordName = gcpMetadata.readGroundControlPoint().name;
            gcpMetadata.setLinkId(newMetadata.readGroundControlPoint().name);
            newMetadata.setLinkId(gcpRecordName);
        }
    }

    /**
     * Sorts in place by last-modified time, oldest first, and returns the same array.
     */
    public static File[] sortByModified(File[] files) {
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return 1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return files;
    }

    /**
     * Copies the folder of the collection whose id is chosenJalneRa.label into this collection's
     * Site Localization/<source> folder. The destination is created first. A copy failure is
     * logged and not rethrown.
     */
    public static void exportJalneRa(Context context, String collectionId,
                                              PositionStats chosenJalneRa) {
        String srsName = chosenJalneRa.source;
        StringBuilder opfPathBuilder = new StringBuilder();
        opfPathBuilder.append(context.getExternalFilesDir(null));
        opfPathBuilder.append(File.separator)
                .append("GCPCollections")
                .append(File.separator)
                .append(collectionId)
                .append(File.separator)
                .append("Site Localization")
                .append(File.separator)
                .append(srsName);
        File localCrsPath = new File(opfPathBuilder.toString());
        File recordsPath = getCollectionDir(context, chosenJalneRa.label);
        if (!localCrsPath.exists()) {
            localCrsPath.mkdirs();
        }
        Logger2.INSTANCE.debug("Assign site to point CRS paths: " + localCrsPath + " " + recordsPath);
        try {
            WindowUtils.copyDirectory(recordsPath, localCrsPath);
        } catch (IOException ex) {
            Logger2.INSTANCE.error(ex);
        }
    }

    /**
     * With a collection id, writes the collection document as JSON, writes the CSV into the
     * collection folder, and copies that folder into the project's point collection folder. It
     * returns false only when that copy stage throws IOException. A failure writing the JSON is
     * only logged, and the method can still return true.
     */
    public static boolean saveCollection(Context context, String collectionId, String projectId) {
        File pointCollectionDir = ProjectFiles.getGcpsDir(ProjectFiles.getProjectDir(context, projectId));
        if (collectionId != null) {
            pointCollectionDir.mkdirs();
            CollectionOpfHolder opfHolder = createPointCollection(context, collectionId);
            PointCollectionOpfData root = new ControlPointExporter(opfHolder).buildDocument();
            File opfFile = opfHolder.opfFile;
            // The Gson output uses snake_case field names, writes nulls explicitly and is
            // pretty-printed.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            gsonBuilder.serializeNulls();
            gsonBuilder.setPrettyPrinting();
            Gson gson = gsonBuilder.create();
            try (FileWriter out = new FileWriter(opfFile)) {
                gson.toJson(root, PointCollectionOpfData.class, out);
                out.flush();
                out.close();
                Logger2.INSTANCE.info("writeToFile: successful");
            } catch (IOException e) {
                Logger2.INSTANCE.info("writeToFile: unable to write: " + e);
            }

            try {
                File opfGcpCollectionDir = ProjectFiles.getPointCollectionDir(context, projectId);
                // The folder is created when missing, and the CSV export and the copy run on
                // every save for this project.
                if (opfGcpCollectionDir.mkdirs() || opfGcpCollectionDir.isDirectory()) {
                    GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, null, collectionId, ThreadJsonAdapter.alwaysRetry);
                    File internalPointsDir = getCollectionDir(context, collectionId);
                    ArrayList<GcpPoint> points = loadPoints(context, collectionId);
                    // The CSV is written into the collection folder before the copy, so the copied
                    // folder includes it.
                    new CsvExporter(context).writeCsv(metadata, internalPointsDir, points);
                    WindowUtils.copyContents(internalPointsDir, opfGcpCollectionDir);
                }
            } catch (IOException ex) {
                Logger2.INSTANCE.error(ex);
                return false;
            }
            return true;
        }
        // No collection (the marking screen's Reset): the project's GCPs folder goes, marks included.
        ProjectFiles.deleteRecursively(pointCollectionDir);
        return false;
    }

    /**
     * Removes the point's JSON record, its CSV log and its image folder. getImageDir creates that
     * folder path when it is missing, so the exists check passes and the folder is removed either
     * way.
     */
    public static void deleteRecords(Context context, String name, String collectionName) {
        ProjectFiles.deleteRecursively(getRecordJsonFile(context, collectionName, name));
        ProjectFiles.deleteRecursively(getRecordFile(context, collectionName, name));
        File imageDir = getImageDir(context, collectionName, name);
        if (imageDir.exists()) {
            ProjectFiles.deleteRecursively(imageDir);
        }
    }

    /**
     * Compares each file's name up to its last dot with the given name. A file name without a dot
     * is compared whole. For example, "P1.json" matches "P1".
     */
    public static boolean hasFileNamed(File[] files, String name) {
        for (File file : files) {
            String baseName = StringsKt.substringBeforeLast(file.getName(), ".", file.getName());
            if (baseName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<GcpPoint> getLinkedPoints(Context context, String currentCollectionId) {
        ArrayList<GcpPoint> gcpRecords = loadPoints(context, currentCollectionId);
        return filterLinkedPoints(gcpRecords);
    }

    /**
     * Keeps global points that carry a linkId, in input order, which is the same rule as
     * LINKED_POINTS in filterPoints.
     */
    public static ArrayList<GcpPoint> filterLinkedPoints(ArrayList<GcpPoint> gcpRecords) {
        ArrayList<GcpPoint> linkedRecords = new ArrayList<>();
        for (GcpPoint point : gcpRecords) {
            if (point.linkId != null && point.isGlobal()) {
                linkedRecords.add(point);
            }
        }
        return linkedRecords;
    }

    /**
     * Any orientation other than the two listed falls through to the meter-unit label.
     */
    public static String getOrderLabel(AxesOrientationDialog.AxesOrientation order, Context context) {
        switch (order) {
            case EASTING_NORTHING:
                return context.getString(R.string.easting_northing);
            case NORTHING_EASTING:
                return context.getString(R.string.northing_easting);
        }
        return context.getString(R.string.meter_unit);
    }

    /**
     * With no horizontal output name, the text is an arbitrary CRS label with the unit symbol,
     * such as "[ft]", or the undefined label when the unit is null.
     */
    public static String describeCrs(GcpCollectionMetadata metadata, Context context) {
        if (metadata.getOutputCoordinateSystem().horizontalName == null) {
            AxisUnit unit = metadata.getLocalAxisUnit();
            if (unit != null) {
                String unitString = "-";
                switch (unit) {
                    case METER:
                        unitString = "m";
                        break;
                    case FOOT_INTERNATIONAL:
                        unitString = "ft";
                        break;
                    case FOOT_SURVEY_US:
                        unitString = "ftUS";
                        break;
                    case DEGREE:
                        unitString = "°";
                        break;
                    case UNKNOWN:
                        unitString = "-";
                        break;
                }
                return String.format("%s [%s]", context.getString(R.string.crs_arbitrary),
                        unitString);
            } else {
                return context.getString(R.string.site_localization_tab_undefined);
            }
        }
        String verticalCodeString = "";
        // A vertical code of -1 means no vertical EPSG code, so the code part is left empty.
        if (metadata.getVerticalOutputCrsCode() != -1) {
            verticalCodeString = context.getString(
                    R.string.crs_output_hori_vert_code,
                    metadata.getVerticalOutputCrsCode());
        }
        return context.getString(
                R.string.crs_output_hori_vert,
                metadata.getHorizontalOutputName(),
                metadata.getVerticalOutputCrsName(),
                metadata.getHorizontalOutputCode(),
                verticalCodeString);
    }

    /**
     * Times that land before 2000 are read again as seconds counted from 1 January 2001 in the
     * local time zone. For example, 100 seconds would be 1970 and becomes 2001-01-01 00:01:40. In
     * that branch the fractional seconds are dropped before multiplying.
     */
    public static String formatTimestamp(double seconds) {
        Date date = new Date((long) (seconds * 1000));
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        if (cal.get(Calendar.YEAR) < 2000) {
            Calendar c = Calendar.getInstance();
            c.set(2001, Calendar.JANUARY, 1, 0, 0, 0);
            date = new Date(c.getTime().getTime() + (long) seconds * 1000);
        }
        DateFormat df = DateFormat
                .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        return df.format(date);
    }

    /**
     * Counts the JSON records in the Records folder, and gives 0 when the folder is missing.
     */
    public static int countRecords(Context context, String currentCollectionId) {
        File gcpRecordsDir = getRecordsDir(context, currentCollectionId);
        if (!gcpRecordsDir.exists()) {
            return 0;
        }
        return gcpRecordsDir.listFiles(JsonFileFilter.INSTANCE).length;
    }

    /**
     * Creates the collection folder, its Images folder and the point's subfolder as needed, so the
     * returned folder exists on return unless mkdirs fails.
     */
    public static File getImageDir(Context context, String collectionId, String gcpName) {
        File collectionDir = GcpFiles.getCollectionDir(context, collectionId);
        if (!collectionDir.exists()) {
            collectionDir.mkdirs();
        }

        StringBuilder imageDirPathBuilder = new StringBuilder();
        imageDirPathBuilder.append(collectionDir.getAbsolutePath())
                .append(File.separator)
                .append("Images");
        File imageDir = new File(imageDirPathBuilder.toString());
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        File pointImagesDir = new File(imageDir, gcpName);
        if (!pointImagesDir.exists()) {
            pointImagesDir.mkdirs();
        }

        return pointImagesDir;
    }

    /**
     * Collection folders whose metadata gives no summary are skipped. A missing root gives an
     * empty list.
     */
    public static ArrayList<GcpCollection> listCollections(Context context) {
        ArrayList<GcpCollection> gcpCollections = new ArrayList<>();
        File collectionsDirectory = getCollectionsRoot(context);
        if (!collectionsDirectory.exists()) {
            return gcpCollections;
        }
        File[] collections = collectionsDirectory.listFiles();
        for (File collection : collections) {
            GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, null, collection.getName(),
                    ThreadJsonAdapter.alwaysRetry);
            if (metadata.getSummary() != null) {
                gcpCollections.add(metadata.getSummary());
            }
        }
        return gcpCollections;
    }

    public static File getCollectionDir(Context context, String collectionId) {
        StringBuilder collectionDirPathBuilder = new StringBuilder();
        collectionDirPathBuilder.append(context.getExternalFilesDir(null))
                .append(File.separator)
                .append("GCPCollections")
                .append(File.separator)
                .append(collectionId);
        return new File(collectionDirPathBuilder.toString());
    }

    /**
     * Addresses the point's CSV log, <records>/<fileName> plus the logger's file suffix, next to
     * its JSON record.
     */
    public static File getRecordFile(Context context, String collectionId, String fileName) {
        StringBuilder recordPathBuilder = new StringBuilder();
        recordPathBuilder.append(context.getExternalFilesDir(null))
                .append(File.separator)
                .append("GCPCollections")
                .append(File.separator)
                .append(collectionId)
                .append(File.separator)
                .append("Records")
                .append(File.separator)
                .append(fileName)
                .append(NmeaCsvLogger.FILE_SUFFIX);

        return new File(recordPathBuilder.toString());
    }

    /**
     * Collects record file names, not point names, and skips null entries.
     */
    public static ArrayList<String> getPointNames(ArrayList<GcpPoint> records) {
        ArrayList<String> names = new ArrayList<>();
        for (GcpPoint gcpRecord : records) {
            if (gcpRecord != null) {
                names.add(gcpRecord.fileName);
            }
        }
        return names;
    }

    public static File getRecordJsonFile(Context context, String collectionId, String recordName) {
        StringBuilder recordJsonPathBuilder = new StringBuilder();
        recordJsonPathBuilder.append(context.getExternalFilesDir(null))
                .append(File.separator)
                .append("GCPCollections")
                .append(File.separator)
                .append(collectionId)
                .append(File.separator)
                .append("Records")
                .append(File.separator)
                .append(recordName)
                .append(".json");
        return new File(recordJsonPathBuilder.toString());
    }

    /**
     * Reads a single point by record name through its metadata. The result may be null when the
     * record cannot be read.
     */
    public static GcpPoint loadPoint(Context context, String collectionId,
                                     String name) {
        GcpMetadata gcpMetadata = new GcpMetadata(context, collectionId, name);
        return gcpMetadata.readGroundControlPoint();
    }

    /**
     * Loads every JSON record in Records, keyed by the file name before its last dot. Records that
     * read as null are skipped, and order follows the directory listing.
     */
    public static ArrayList<GcpPoint> loadPoints(Context context, String collectionId) {
        ArrayList<GcpPoint> gcpRecords = new ArrayList<>();
        File gcpRecordsDir = getRecordsDir(context, collectionId);
        if (!gcpRecordsDir.exists()) {
            return gcpRecords;
        }
        File[] recordFiles = gcpRecordsDir.listFiles(JsonFilesFilter.INSTANCE);
        for (File recordFile : recordFiles) {
            GcpMetadata metadata = new GcpMetadata(context, collectionId,
                    StringsKt.substringBeforeLast(recordFile.getName(), ".", recordFile.getName()));
            GcpPoint gcpRecord = metadata.readGroundControlPoint();
            if (gcpRecord != null) {
                gcpRecords.add(gcpRecord);
            }
        }
        return gcpRecords;
    }

    public static File getRecordsDir(Context context, String collectionId) {
        StringBuilder gcpRecordsPathBuilder = new StringBuilder();
        gcpRecordsPathBuilder.append(context.getExternalFilesDir(null))
                .append(File.separator)
                .append("GCPCollections")
                .append(File.separator)
                .append(collectionId)
                .append(File.separator)
                .append("Records");
        return new File(gcpRecordsPathBuilder.toString());
    }

    public static File getCollectionsRoot(Context context) {
        StringBuilder rootPathBuilder = new StringBuilder();
        rootPathBuilder.append(context.getExternalFilesDir(null))
                .append(File.separator)
                .append("GCPCollections");
        return new File(rootPathBuilder.toString());
    }

    /**
     * True when every local point has an axis unit; global points are written without one. A list
     * without local points gives true.
     */
    public static boolean allPointsHaveUnits(ArrayList<GcpPoint> gcpRecords) {
        for (GcpPoint point : gcpRecords) {
            if (point.isLocal() && point.axisUnit == null) {
                return false;
            }
        }
        return true;
    }

    public static int countGlobalPoints(ArrayList<GcpPoint> gcpRecords) {
        int count = 0;
        for (GcpPoint point : gcpRecords) {
            if (point.isGlobal()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps local points that carry a linkId, which is the counterpart of filterLinkedPoints for
     * the global side.
     */
    public static ArrayList<GcpPoint> filterLocalLinkedPoints(ArrayList<GcpPoint> gcpRecords) {
        ArrayList<GcpPoint> gcpLinkedRecords = new ArrayList<>();
        for (GcpPoint gcpRecord : gcpRecords) {
            if (gcpRecord.isLocal() && gcpRecord.linkId != null) {
                gcpLinkedRecords.add(gcpRecord);
            }
        }
        return gcpLinkedRecords;
    }

    /**
     * Reloads the collection from disk, then looks up the partner point.
     */
    public static GcpPoint findLinkedPoint(Context context, String currentCollectionId, GcpPoint record) {
        ArrayList<GcpPoint> gcpRecords = loadPoints(context, currentCollectionId);
        return findMatchingPoint(gcpRecords, record);
    }

    /**
     * Returns the first point whose name equals the given point's linkId, or null when the linkId
     * is null or no point matches.
     */
    public static GcpPoint findMatchingPoint(ArrayList<GcpPoint> records, GcpPoint record) {
        String linkedName = record.linkId;
        if (linkedName == null) {
            return null;
        }
        for (GcpPoint point : records) {
            if (point.name.equals(linkedName)) {
                return point;
            }
        }
        return null;
    }

    /**
     * Renames duplicates in place by suffixing an index. The first holder of a label keeps it, and
     * later ones get "_1", "_2" and so on, skipping any suffix already in use. For example, P, P,
     * P becomes P, P_1, P_2. Because a new label can itself clash, any change triggers another
     * full pass until nothing changes. The same list object is returned.
     */
    public static ArrayList<ImportedPoint> renameDuplicateNames(
            ArrayList<ImportedPoint> gcpRecords) {
        boolean changed = false;
        for (ImportedPoint point : gcpRecords) {
            String label = point.label;
            int count = 0;
            for (ImportedPoint other : gcpRecords) {
                if (other.label.equals(label)) {
                    count++;
                    if (count > 1) {
                        // The second occurrence gets "_1", because count is 2 when it is reached.
                        String name = label + "_" + (count - 1);
                        while (containsName(name, gcpRecords)) {
                            count++;
                            name = label + "_" + (count - 1);
                        }
                        changed = true;
                        other.label = name;
                    }
                }
            }
        }
        if (changed) {
            return GcpFiles.renameDuplicateNames(gcpRecords);
        }
        return gcpRecords;
    }

    // The same operations under the names other callers use.

    public static File getRecordDirectory(Context context, String collectionId) {
        return getRecordsDir(context, collectionId);
    }

    /**
     * Same folder as getCollectionDir.
     */
    public static File getCollectionFolder(Context context, String collectionId) {
        return getCollectionDir(context, collectionId);
    }

    public static boolean hasLocalPoints(ArrayList<GcpPoint> gcpRecords) {
        return hasLocalPoint(gcpRecords);
    }

    /**
     * Same list as loadPoints, freshly read from disk.
     */
    public static ArrayList<GcpPoint> getGcpPoints(Context context, String collectionId) {
        return loadPoints(context, collectionId);
    }

    /**
     * Same parsing as parseGcpMetadata, with the same wrapper rule for isValid.
     */
    public static PositionStats parseSummary(String gcpMetadataJson, boolean isValid) {
        return parseGcpMetadata(gcpMetadataJson, isValid);
    }
}
