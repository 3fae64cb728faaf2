/*
 * Finishes a GCP point import once an output CRS choice arrives. It blocks the GCP screen with an
 * overlay, shows all points, and decides whether x and y must be exchanged. For that decision it
 * can resolve the chosen vertical and horizontal EPSG codes from the app assets. The swap is done
 * in place on the shared point list. When isProcessingComplete is true, the points are converted
 * to the collection's local axis unit and written straight into GCP entries. Otherwise the
 * collection metadata is completed, heights may be normalised to metres, and the points go either
 * to a localization request through UploadResultCallback or to the activity's calculatePointCrs.
 */
package app.callbacks;

import android.content.res.AssetManager;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.location.LocationSources;
import com.gardelio.views.OutputCrsTabsForGcpImport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.core.ThreadJsonAdapter;
import app.crs.CrsLoader;
import app.crs2.CrsCodeArrayLookup;
import app.crs2.CrsCodeArrayMatcher;
import app.crs2.CrsCodeArrayPicker;
import app.crs2.CrsPair;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.dialogs.AxesOrientationDialog;
import app.gcp.ui.PointsFilterPopup;
import app.geo.AxisLabel;
import app.geo.AxisUnit;
import app.geo.LocationCrs;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.gcp4.ImportedPoint;
import app.site.PositionStats;
import app.jalnera.LocalizedPointRequest;
import gcp.GcpMetadata;

/**
 * Holds the target activity, the imported points, which are changed in place, and whether points
 * whose label already exists in the collection are written anyway.
 */
public final class GcpImportCallback implements OutputCrsTabsForGcpImport.CrsStateListener {
    public final GCPActivity activity;
    public final ArrayList points;
    public final boolean keepCoordinates;

    public GcpImportCallback(GCPActivity activity, ArrayList points, boolean keepCoordinates) {
        this.activity = activity;
        this.points = points;
        this.keepCoordinates = keepCoordinates;
    }

    /**
     * flag and secondFlag are not read. isProcessingComplete chooses between writing entries
     * directly and the CRS calculation path. A null pair skips every CRS lookup.
     */
    @Override
    public final void onStateChanged(boolean flag, boolean secondFlag, final boolean isProcessingComplete, final CrsPair pair, AxesOrientationDialog.AxesOrientation axesOrientation, AxisUnit unit) {
        final GCPActivity activity = this.activity;
        final ArrayList points = this.points;
        final boolean keepExisting = this.keepCoordinates;
        Objects.requireNonNull(activity);
        // Input is blocked while the import runs, as startCalculation does with the same overlay.
        activity.runOnUiThread(activity::showUiOverlay);
        activity.applyPointFilter(PointsFilterPopup.PointsSource.ALL);
        AxesOrientationDialog.AxesOrientation northingEasting = AxesOrientationDialog.AxesOrientation.NORTHING_EASTING;
        // Default decision when no CRS is consulted, including every processing-complete call:
        // exchange x and y exactly when the chosen orientation is northing-easting.
        boolean swapAxes = axesOrientation == northingEasting;
        // The CRS refines the swap decision only on the calculation path, and only when a pair was
        // chosen.
        if (!isProcessingComplete && pair != null) {
            EpsgCoordinateReferenceSystem verticalCrs;
            if (pair.verticalEpsg != null) {
                AssetManager assets = activity.getAssets();
                int verticalEpsg = pair.verticalEpsg;
                // The one-element array lets the matcher callback hand back the found CRS. It is
                // read right after loadCrs returns and stays null when no entry matches.
                EpsgCoordinateReferenceSystem[] result = {null};
                CrsLoader.loadCrs(assets, CrsLoader.CrsType.VERTICAL_CRS, new CrsCodeArrayMatcher(verticalEpsg, result), ThreadJsonAdapter.alwaysRetry);
                verticalCrs = result[0];
            } else {
                verticalCrs = null;
            }
            EpsgCoordinateReferenceSystem horizontalCrs;
            if (pair.horizontalEpsg != null) {
                AssetManager assets = activity.getAssets();
                int horizontalEpsg = pair.horizontalEpsg;
                EpsgCoordinateReferenceSystem[] result = {null};
                // A horizontal code is looked up as geographic first, then as projected.
                CrsLoader.loadCrs(assets, CrsLoader.CrsType.GEOGRAPHIC_CRS, new CrsCodeArrayLookup(horizontalEpsg, result), ThreadJsonAdapter.alwaysRetry);
                if (result[0] != null) {
                    horizontalCrs = result[0];
                } else {
                    CrsLoader.loadCrs(assets, CrsLoader.CrsType.PROJECTED_CRS, new CrsCodeArrayPicker(horizontalEpsg, result), ThreadJsonAdapter.alwaysRetry);
                    horizontalCrs = result[0];
                }
            } else {
                horizontalCrs = null;
            }
            LocationCrs locationCrs = new LocationCrs(pair, LocationSources.PositionSource.UNKNOWN, true, horizontalCrs, verticalCrs);
            // The first axis label of the CRS is compared as a localized string to tell
            // northing-first systems from easting-first ones.
            boolean isNorthing = activity.getString(locationCrs.getFirstAxisLabel()).equals(activity.getString(R.string.location_northing));
            // The rule below, traced case by case: an easting-first CRS swaps for northing-easting
            // input, a northing-first CRS swaps for easting-northing input, and when the first
            // axis is neither, the result is true exactly for easting-northing input.
            boolean isEasting = activity.getString(locationCrs.getFirstAxisLabel()).equals(activity.getString(R.string.location_easting));
            // Decide whether the imported x/y order differs from the axis order of the CRS.
            swapAxes = !isNorthing && !isEasting
                    ? (horizontalCrs == null || !horizontalCrs.isGeographic()
                            || locationCrs.horizontal.axes.get(0).label != AxisLabel.LONGITUDE
                            || axesOrientation != northingEasting)
                            && axesOrientation == AxesOrientationDialog.AxesOrientation.EASTING_NORTHING
                    : isEasting && axesOrientation == northingEasting
                            || isNorthing && axesOrientation == AxesOrientationDialog.AxesOrientation.EASTING_NORTHING;
        }

        // Each ImportedPoint in the list passed at construction is mutated, so later steps and
        // callbacks see the exchanged values.
        if (swapAxes) {
            Iterator it = points.iterator();
            while (it.hasNext()) {
                ImportedPoint importedPoint = (ImportedPoint) it.next();
                double x = importedPoint.x;
                double y = importedPoint.y;
                importedPoint.x = y;
                importedPoint.y = x;
            }
        }
        // The metadata of the activity's current collection is read once here and then used by
        // both branches.
        GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(activity, null, activity.collectionName, ThreadJsonAdapter.alwaysRetry);
        if (isProcessingComplete) {
            // The first import fixes the collection's local axis unit, and every later import is
            // converted from its own unit into that one. For example, a collection first imported
            // in metres converts later input into metres.
            if (gcpCollectionMetadata.getLocalAxisUnit() == null) {
                gcpCollectionMetadata.setLocalAxisUnit(unit);
            }
            AxisUnit localAxisUnit = gcpCollectionMetadata.getLocalAxisUnit();
            Iterator convertIterator = points.iterator();
            while (convertIterator.hasNext()) {
                ImportedPoint importedPoint = (ImportedPoint) convertIterator.next();
                importedPoint.x = LocationCrs.convertValue(importedPoint.x, unit, localAxisUnit);
                importedPoint.y = LocationCrs.convertValue(importedPoint.y, unit, localAxisUnit);
                importedPoint.z = LocationCrs.convertValue(importedPoint.z, unit, localAxisUnit);
                Double horizontalAccuracy = importedPoint.horizontalAccuracy;
                if (horizontalAccuracy != null) {
                    importedPoint.horizontalAccuracy = LocationCrs.convertValue(horizontalAccuracy, unit, localAxisUnit);
                }
                Double verticalAccuracy = importedPoint.verticalAccuracy;
                if (verticalAccuracy != null) {
                    importedPoint.verticalAccuracy = LocationCrs.convertValue(verticalAccuracy, unit, localAxisUnit);
                }
            }
            // A point whose label already exists in the collection is written only when
            // keepExisting is true; otherwise the stored entry stays as it is.
            Iterator writeIterator = points.iterator();
            while (writeIterator.hasNext()) {
                ImportedPoint importedPoint = (ImportedPoint) writeIterator.next();
                if (!GcpFiles.containsPointName(importedPoint.label, activity, activity.collectionName) || keepExisting) {
                    new GcpMetadata(activity, activity.collectionName, importedPoint.label).writeGcpEntry(true, true, importedPoint, axesOrientation, unit, null);
                }
            }
            activity.updateOutputCrsOrientation();
        } else {
            // Read before any metadata changes. Non-null stats send the points to the localization
            // service instead of the local CRS calculation.
            final PositionStats positionStats = gcpCollectionMetadata.getAssignedJalneRa();
            activity.pendingPoints.clear();
            // The chosen pair becomes the output system only when no horizontal output name is
            // stored yet, so an existing output CRS is kept.
            if (gcpCollectionMetadata.getOutputCoordinateSystem().horizontalName == null && pair != null) {
                gcpCollectionMetadata.setOutputCoordinateSystem(pair);
                gcpCollectionMetadata.writeToFile();
            }
            // For collections where isJalneRa is true, the pair's horizontal name and EPSG code
            // also fill a missing input system, and the change is written to file.
            if (gcpCollectionMetadata.isJalneRa() && gcpCollectionMetadata.getInputName() == null && pair != null) {
                gcpCollectionMetadata.setInputCoordinateSystem(pair.horizontalName, pair.horizontalEpsg);
                gcpCollectionMetadata.writeToFile();
            }
            // Missing horizontal and vertical units are filled from LocationCrs for this
            // collection, so the step below always has a horizontal unit to read.
            if (gcpCollectionMetadata.getHorizontalUnit() == null) {
                gcpCollectionMetadata.setHorizontalUnit(LocationCrs.getHorizontalUnit(activity, activity.collectionName));
            }
            if (gcpCollectionMetadata.getVerticalUnit() == null) {
                gcpCollectionMetadata.setVerticalUnit(LocationCrs.getVerticalUnit(activity, activity.collectionName));
            }
            // For ellipsoidal heights, z and vertical accuracy are converted from the input unit
            // to metres, and horizontal accuracy from the horizontal unit to metres. A degree
            // horizontal unit is replaced by METER, so those accuracy values pass through METER to
            // METER.
            boolean compare = gcpCollectionMetadata.getVerticalOutputCrsName().equals("Ellipsoidal height");
            AxisUnit horizontalUnit = gcpCollectionMetadata.getHorizontalUnit();
            if (compare) {
                if (horizontalUnit == AxisUnit.DEGREE) {
                    horizontalUnit = AxisUnit.METER;
                }
                Iterator it = points.iterator();
                while (it.hasNext()) {
                    ImportedPoint importedPoint = (ImportedPoint) it.next();
                    double z = importedPoint.z;
                    importedPoint.z = LocationCrs.convertValue(z, unit, AxisUnit.METER);
                    Double verticalAccuracy = importedPoint.verticalAccuracy;
                    if (verticalAccuracy != null) {
                        importedPoint.verticalAccuracy = LocationCrs.convertValue(verticalAccuracy, unit, AxisUnit.METER);
                    }
                    Double horizontalAccuracy = importedPoint.horizontalAccuracy;
                    if (horizontalAccuracy != null) {
                        importedPoint.horizontalAccuracy = LocationCrs.convertValue(horizontalAccuracy, horizontalUnit, AxisUnit.METER);
                    }
                }
            }
            if (positionStats != null) {
                // Each point becomes an [x, y, z] triple, in the same order as the points list.
                ArrayList coordinates = new ArrayList();
                Iterator it = points.iterator();
                while (it.hasNext()) {
                    ImportedPoint importedPoint = (ImportedPoint) it.next();
                    coordinates.add(new Double[]{importedPoint.x, importedPoint.y, importedPoint.z});
                }
                // The localization uses the horizontal output code and the WKT parsed from the
                // stats comment. UploadResultCallback continues with the same points, pair,
                // orientation, unit and keepExisting.
                new LocalizedPointRequest(gcpCollectionMetadata.getHorizontalOutputCode(), GcpFiles.parseWkt2(positionStats.comment), coordinates).requestLocalization(new UploadResultCallback(activity, points, pair, axesOrientation, unit, keepExisting));
            } else {
                // Without stats, the activity computes the point CRS itself, using the same pair,
                // orientation and keepExisting.
                activity.calculatePointCrs(points, 0, pair, axesOrientation, null, keepExisting, null);
            }
        }
    }
}
