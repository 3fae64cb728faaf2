/*
 * Writes a CSV of ground control points from a collection's Records folder. writeCsv names the
 * output file and deletes any old one. It calls writeRecords only when at least one selected point
 * has geo coordinates. writeRecords reads every .json record in the folder, sorts the records
 * newest first, and writes one header from the first record that qualifies. It then writes one row
 * per qualifying record. trackResult and getAnalytics need the public analytics and gcpFolderName
 * fields to be assigned beforehand, because the constructor sets neither of them.
 */
package app.share;

import android.content.Context;

import analytics.ExportGcpCollectionCallback;
import analytics.MixpanelEvents;
import analytics.ResultStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.ParamMap;
import app.geo.AxisUnit;
import app.geo.LocationCrs;
import app.crs2.CrsRepository;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.crs.CsvLog;
import app.gcp4.GcpFiles;
import gcp.GcpMeasurement;
import gcp.GcpMetadata;
import gcp.GcpPoint;
import app.gcp2.GcpCollectionMetadata;
import cloud.lorvovel.LicenseManager;
import app.gnss2.RtkCoordinate;
import app.math.ChainUtils;

import com.gardelio.location.LocationSources.PositionSource;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class CsvExporter {
    public Context context;
    public final CrsRepository crsProvider;
    public String label;
    public MixpanelEvents analytics;
    public String gcpFolderName;

    public CsvExporter(Context context) {
        this.context = context;
        this.crsProvider = new CrsRepository();
    }

    /**
     * isLocalExport decides which points become rows: those with local coordinates, or those with
     * geo coordinates. firstRecord becomes true once the header row has been written, so the
     * header appears at most once. If no record qualifies, no row is written at all.
     */
    public final void writeRecords(boolean isLocalExport, GcpCollectionMetadata collectionMetadata, String gcpFolderName, File csvFile) {
        boolean firstRecord = false;
        CsvLog csvLog = new CsvLog(csvFile);
        File collectionFolder = GcpFiles.getCollectionDir(this.context, gcpFolderName);
        // Records are read from "<collection dir>/Records". If that folder is missing or
        // unreadable, listFiles returns null, and the null check on the next line turns that into
        // an exception.
        File[] records = new File(new StringBuilder().append(collectionFolder.getAbsolutePath())
                .append(File.separator).append("Records").toString()).listFiles(JsonFileFilter.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(records, "records");
        // FileTimeComparator compares b against a, which puts the newest dateTaken first. Each
        // comparison parses both files again. Sorting is skipped for zero or one file.
        if (records.length > 1) {
            ArraysKt.sortWith(records, new FileTimeComparator<>());
        }
        AxisUnit horizontalUnit = collectionMetadata.getHorizontalUnit();
        AxisUnit verticalUnit = collectionMetadata.getVerticalUnit();
        // Altitude and accuracy are converted below from meters into these units. A degree unit is
        // therefore replaced by meters.
        if (horizontalUnit == AxisUnit.DEGREE) {
            horizontalUnit = AxisUnit.METER;
        }
        if (verticalUnit == AxisUnit.DEGREE) {
            verticalUnit = AxisUnit.METER;
        }
        for (File recordFile : records) {
            GcpMetadata recordMetadata = new GcpMetadata(recordFile);
            GcpPoint gcpPoint = recordMetadata.readGroundControlPoint();
            // && binds tighter than ||. A local export takes points with local coordinates, and a
            // geo export takes points with geo coordinates. Every other point is skipped.
            if (gcpPoint.hasLocalCoordinates() && isLocalExport || gcpPoint.hasGeoCoordinates() && !isLocalExport) {
                if (!firstRecord) {
                    List<String> headerLineArray = CollectionsKt.toMutableList(EmptyList.INSTANCE);
                    headerLineArray.add("Name");
                    // Local coordinates are checked first. A point that has both kinds therefore
                    // gets the Easting/Northing/Height header even in a geo export.
                    if (gcpPoint.hasLocalCoordinates()) {
                        headerLineArray.add("Easting");
                        headerLineArray.add("Northing");
                        headerLineArray.add("Height");
                    } else {
                        ParamMap<EpsgCoordinateReferenceSystem, EpsgCoordinateReferenceSystem> crsPair = this.crsProvider.findCrsPairForLocation(this.context.getAssets(), collectionMetadata.getSummary());
                        // Note the argument order: the second element of the CRS pair is passed
                        // before the first.
                        LocationCrs crsAxisUtil = new LocationCrs(collectionMetadata.getOutputCoordinateSystem(), PositionSource.RTK_VIDOC, true, crsPair.second, crsPair.first);
                        String firstAxisLabel = this.context.getString(crsAxisUtil.getFirstAxisLabel());
                        Intrinsics.checkNotNullExpressionValue(firstAxisLabel, "context.getString(crsAxisUtil.getLabelX())");
                        headerLineArray.add(firstAxisLabel);
                        String secondAxisLabel = this.context.getString(crsAxisUtil.getSecondAxisLabel());
                        Intrinsics.checkNotNullExpressionValue(secondAxisLabel, "context.getString(crsAxisUtil.getLabelY())");
                        headerLineArray.add(secondAxisLabel);
                        String thirdAxisLabel = this.context.getString(crsAxisUtil.getThirdAxisLabel());
                        Intrinsics.checkNotNullExpressionValue(thirdAxisLabel, "context.getString(crsAxisUtil.getLabelZ())");
                        headerLineArray.add(thirdAxisLabel);
                    }
                    // These two columns match the two accuracy values that every row appends at
                    // its end.
                    headerLineArray.add("Horizontal accuracy");
                    headerLineArray.add("Vertical accuracy");
                    csvLog.writeRow(headerLineArray.toArray(new String[0]));
                    firstRecord = true;
                }
                List<String> lineArray = CollectionsKt.toMutableList(EmptyList.INSTANCE);
                lineArray.add(gcpPoint.name);

                // Without stored coordinates the measured position is written instead
                Double[] coordinates = gcpPoint.coordinates;
                // A null array and an empty array both count as having no stored coordinates.
                boolean coordinatesEmpty = coordinates == null || coordinates.length == 0;
                if (coordinatesEmpty) {
                    RtkCoordinate position = gcpPoint.measurement.coordinate;
                    double latitude = position.latitude;
                    double longitude = position.longitude;
                    double altitude = position.altitude;
                    // In a local export the altitude stays in meters. In a geo export it is
                    // converted into verticalUnit when a vertical output CRS code is set (not -1),
                    // and into horizontalUnit otherwise.
                    if (!isLocalExport) {
                        if (collectionMetadata.getVerticalOutputCrsCode() != -1) {
                            altitude = LocationCrs.convertValue(altitude, AxisUnit.METER, verticalUnit);
                        } else {
                            altitude = LocationCrs.convertValue(altitude, AxisUnit.METER, horizontalUnit);
                        }
                    }
                    lineArray.add(String.valueOf(latitude));
                    lineArray.add(String.valueOf(longitude));
                    lineArray.add(String.valueOf(altitude));
                } else {
                    Double[] gpsData = coordinates;
                    // The stored array must hold at least three values, because index 2 is read
                    // below. The first two values are written unchanged.
                    lineArray.add(String.valueOf(gpsData[0].doubleValue()));
                    lineArray.add(String.valueOf(gpsData[1].doubleValue()));
                    // The third value is converted from meters into horizontalUnit only when there
                    // is no vertical output CRS and the point has a ground height. This branch
                    // also runs for local exports.
                    if (collectionMetadata.getVerticalOutputCrsCode() == -1 && gcpPoint.hasGroundHeight()) {
                        lineArray.add(String.valueOf(LocationCrs.convertValue(gpsData[2].doubleValue(), AxisUnit.METER, horizontalUnit)));
                    } else {
                        lineArray.add(String.valueOf(gpsData[2].doubleValue()));
                    }
                }

                GcpMeasurement measurements = gcpPoint.measurement;
                double horizontalAccuracy = measurements.horizontalAccuracy;
                // -1 marks a missing accuracy, a default is written then
                boolean horizontalAccuracyMissing = horizontalAccuracy == -1;
                // If the horizontal accuracy is present, both accuracies are converted under the
                // same rules as the altitude. If it is missing, the vertical accuracy is never
                // read. Example: horizontal -1 and vertical 0.05 end the row with "0.02","0.02".
                if (!horizontalAccuracyMissing) {
                    double verticalAccuracy = measurements.verticalAccuracy;
                    if (!isLocalExport) {
                        horizontalAccuracy = LocationCrs.convertValue(horizontalAccuracy, AxisUnit.METER, horizontalUnit);
                        if (collectionMetadata.getVerticalOutputCrsCode() != -1) {
                            verticalAccuracy = LocationCrs.convertValue(verticalAccuracy, AxisUnit.METER, verticalUnit);
                        } else {
                            verticalAccuracy = LocationCrs.convertValue(verticalAccuracy, AxisUnit.METER, horizontalUnit);
                        }
                    }
                    lineArray.add(String.valueOf(horizontalAccuracy));
                    lineArray.add(String.valueOf(verticalAccuracy));
                } else {
                    lineArray.add("0.02");
                    lineArray.add("0.02");
                }
                csvLog.writeRow(lineArray.toArray(new String[0]));
            }
        }

    }

    /**
     * Throws the uninitialized-property exception when analytics was never assigned.
     */
    public final MixpanelEvents getAnalytics() {
        MixpanelEvents analytics = this.analytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mixpanel");
            throw null;
        }
        return analytics;
    }

    /**
     * Stops the analytics timer, then sends an ExportGcpCollectionCallback with an empty
     * JSONObject through LicenseManager. Throws if gcpFolderName was never assigned. writeCsv does
     * not set this field.
     */
    public final void trackResult(ResultStatus state) {
        getAnalytics().stopTimer();
        MixpanelEvents analytics = this.getAnalytics();
        String gcpCollectionFolderName = this.gcpFolderName;
        if (gcpCollectionFolderName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("gcpCollectionFolderName");
            throw null;
        }
        Context context = this.context;
        LicenseManager.instance.send(new ExportGcpCollectionCallback(analytics, new JSONObject(), context, state, gcpCollectionFolderName), context);
    }

    /**
     * The file is named from the collection name plus "-Surveyor.csv". The old file is deleted
     * first, so when no selected point has geo coordinates, no CSV is left at all. The rows come
     * from every record file in the folder, not from selectedGcps. The list only decides whether a
     * geo export runs.
     */
    public final void writeCsv(GcpCollectionMetadata collectionMetadata, File collectionFile, ArrayList<GcpPoint> selectedGcps) {
        String collectionName = collectionMetadata.getName();
        File csvFile = new File(collectionFile, ChainUtils.concat(collectionName, "-Surveyor.csv"));
        if (csvFile.exists()) {
            csvFile.delete();
        }
        boolean isGeoExport = false;
        // The scan stops at the first geo point. An empty list writes nothing.
        for (GcpPoint gcpPoint : selectedGcps) {
            if (gcpPoint.hasGeoCoordinates()) {
                isGeoExport = true;
                break;
            }
        }
        if (isGeoExport) {
            // The last path segment of collectionFile is used as the folder name. writeRecords
            // passes it to GcpFiles.getCollectionDir to find the Records folder.
            String gcpFolderName = collectionFile.getName();
            Intrinsics.checkNotNullExpressionValue(gcpFolderName, "collectionFile.name");
            writeRecords(false, collectionMetadata, gcpFolderName, csvFile);
        }
    }
}
