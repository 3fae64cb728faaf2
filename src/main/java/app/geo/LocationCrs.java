/*
 * Works out three display axes, two horizontal and one height, for a location's coordinate
 * reference system, and converts values between meters and feet. The constructor uses a fixed
 * latitude/longitude/height layout when no horizontal EPSG definition is given, and otherwise
 * copies the layout from the horizontal and vertical definitions. It stores the result in axes,
 * which the three getters read by index. The static getHorizontalUnit and getVerticalUnit read a
 * named collection's output CRS codes, resolve them against bundled CRS assets and pick a unit,
 * falling back to the locale default from UnitPreference.
 */
package app.geo;

import app.textfield.endicon.ValueCombiner;

import android.content.Context;
import android.content.res.AssetManager;

import app.core.ThreadJsonAdapter;

import app.crs.CrsLoader;
import app.crs.CrsLoader.CrsType;

import app.crs2.CrsCodeArrayMatcher;
import app.crs2.CrsPair;
import app.crs2.EpsgCoordinateReferenceSystem;

import app.gcp2.GcpCollection;
import app.gcp2.GcpCollectionMetadata;

import com.gardelio.location.LocationSources.PositionSource;

public class LocationCrs {
    public CrsPair crs;

    /**
     * Built from the same crs and the source argument passed to the constructor.
     */
    public CrsInfo info;

    public EpsgCoordinateReferenceSystem horizontal;

    public EpsgCoordinateReferenceSystem vertical;

    /**
     * Holds exactly three entries once the constructor returns, because both branches build
     * three-element arrays.
     */
    public CoordinateAxes axes;

    public LocationCrs(CrsPair crs, PositionSource source, boolean hasSubMeterAccuracy,
                       EpsgCoordinateReferenceSystem horizontal, EpsgCoordinateReferenceSystem vertical) {
        CoordinateAxes axes;

        this.crs = crs;
        info = new CrsInfo(crs, source);
        this.horizontal = horizontal;
        this.vertical = vertical;
        // Without a horizontal definition the layout is fixed to latitude and longitude in
        // degrees, and only the height label is chosen from the names on crs.
        if (this.horizontal == null) {
            AxisUnit altitudeUnit;
            AxisLabel altitudeLabel;
            if (crs.verticalName != null) {
                // A horizontal name of "WGS 84" takes priority over the vertical name and gives
                // ALTITUDE.
                if (crs.horizontalName != null && crs.horizontalName.equals("WGS 84")) {
                    altitudeLabel = AxisLabel.ALTITUDE;
                } else if (!crs.verticalName.equals("Ellipsoidal height")) {
                    if (crs.geoidName != null || crs.geoidHeight != null) {
                        altitudeLabel = AxisLabel.ORTHOMETRIC_HEIGHT;
                    } else {
                        altitudeLabel = AxisLabel.ALTITUDE;
                    }
                } else {
                    altitudeLabel = AxisLabel.ELLIPSOIDAL_HEIGHT;
                }
            } else {
                // Without a vertical name, non-GPS sources are treated as ellipsoidal height
                if (source.equals(PositionSource.GPS)) {
                    altitudeLabel = AxisLabel.ALTITUDE;
                } else if (crs.horizontalName != null && crs.horizontalName.equals("WGS 84")) {
                    // A "WGS 84" horizontal name also gives ALTITUDE for sources other than GPS.
                    altitudeLabel = AxisLabel.ALTITUDE;
                } else {
                    altitudeLabel = AxisLabel.ELLIPSOIDAL_HEIGHT;
                }
            }

            // In this branch the height unit comes from no CRS at all; it follows the detected
            // unit system through UnitPreference.
            altitudeUnit = UnitPreference.defaultUnit();

            axes = new CoordinateAxes(
                    new AxisLabel[] { AxisLabel.LATITUDE, AxisLabel.LONGITUDE, altitudeLabel },
                    new AxisUnit[] { AxisUnit.DEGREE, AxisUnit.DEGREE, altitudeUnit });
        } else {
            // These UNKNOWN starting values are overwritten on every path below.
            AxisLabel altitudeLabel = AxisLabel.UNKNOWN;
            AxisUnit altitudeUnit = AxisUnit.UNKNOWN;

            // With no vertical CRS the height is treated as ellipsoidal and borrows the first
            // horizontal axis unit, so a projected CRS in feet gives a height in feet. A
            // geographic CRS would give DEGREE, which is replaced by the default length unit.
            if (this.vertical == null) {
                altitudeLabel = AxisLabel.ELLIPSOIDAL_HEIGHT;
                altitudeUnit = this.horizontal.axes.get(0).unit;

                if (altitudeUnit == AxisUnit.DEGREE) {
                    altitudeUnit = UnitPreference.defaultUnit();
                }
            } else {
                // A non-empty geoid name or any geoid height turns the height into
                // ORTHOMETRIC_HEIGHT. Only when both are absent does the vertical CRS's own
                // first-axis label stand. In all three cases the unit is the vertical CRS's
                // first-axis unit.
                if (crs.geoidName == null || crs.geoidName.isEmpty()) {
                    if (crs.geoidHeight == null) {
                        altitudeLabel = this.vertical.axes.get(0).label;
                        altitudeUnit = this.vertical.axes.get(0).unit;
                    } else {
                        altitudeLabel = AxisLabel.ORTHOMETRIC_HEIGHT;
                        altitudeUnit = this.vertical.axes.get(0).unit;
                    }
                } else {
                    altitudeLabel = AxisLabel.ORTHOMETRIC_HEIGHT;
                    altitudeUnit = this.vertical.axes.get(0).unit;
                }
            }

           // The horizontal definition must have at least two axes, because index 1 is read here.
           AxisLabel[] labels = new AxisLabel[] {
                    this.horizontal.axes.get(0).label, this.horizontal.axes.get(1).label, altitudeLabel };
            AxisUnit[] units = new AxisUnit[] {
                    this.horizontal.axes.get(0).unit, this.horizontal.axes.get(1).unit, altitudeUnit };

            // Geographic CRS listing longitude first: swap so latitude comes first
            if (this.horizontal.isGeographic() && this.horizontal.axes.get(0).label == AxisLabel.LONGITUDE) {
                // Only the first two entries swap places, so (LONGITUDE, LATITUDE, h) becomes
                // (LATITUDE, LONGITUDE, h) and the height stays third.
                labels[0] = this.horizontal.axes.get(1).label;
                labels[1] = this.horizontal.axes.get(0).label;

                units[0] = this.horizontal.axes.get(1).unit;
                units[1] = this.horizontal.axes.get(0).unit;
            }

            axes = new CoordinateAxes(labels, units);
        }

        this.axes = axes;
    }

    /**
     * Converts only between METER and either foot; for example, 10 meters to FOOT_INTERNATIONAL
     * gives 32.80839895.
     */
    public static double convertValue(double value, AxisUnit from, AxisUnit to) {
        if (from == to) {
            return value;
        }

        if (from == AxisUnit.METER) {
            switch (to) {
                case FOOT_INTERNATIONAL:
                    // Feet per meter for the international foot, which is 1 / 0.3048.
                    return value * 3.280839895;
                case FOOT_SURVEY_US:
                    // Feet per meter for the US survey foot, which is 3937 / 1200.
                    return value * 3.2808333333;
            }
        } else if (to == AxisUnit.METER) {
            switch (from) {
                case FOOT_INTERNATIONAL:
                    return value / 3.280839895;
                case FOOT_SURVEY_US:
                    return value / 3.2808333333;
            }
        }

        // Reached for every other pair, such as DEGREE to METER or FOOT_INTERNATIONAL to
        // FOOT_SURVEY_US, which returns the input unchanged.
        return value;
    }

    /**
     * Widens the value to double, converts it, then narrows it back, so the result has float
     * precision.
     */
    public static float convertFloat(float value, AxisUnit from, AxisUnit to) {
        return (float) convertValue(value, from, to);
    }

    /**
     * Reads the output CRS codes from the collection summary, then looks up the horizontal code
     * among projected CRS assets first and among geographic ones second. It returns the first axis
     * unit of the match and maps UNKNOWN to METER. The code must resolve in one of the two sets,
     * because the result is read from the match's axes.
     */
    public static AxisUnit getHorizontalUnit(Context context, String collectionName) {
        GcpCollection outputCollection = new GcpCollectionMetadata(context, null, collectionName, ThreadJsonAdapter.alwaysRetry).getSummary();
        int verticalCode = outputCollection.verticalOutputCrsCode;
        int horizontalCode = outputCollection.horizontalOutputCrsCode;

        AssetManager assetManagerRef = context.getAssets();

        EpsgCoordinateReferenceSystem horizontalCrs;
        {
            // One-element array read back after loading; a null left in slot 0 is treated as no
            // match and triggers the fallback below.
            EpsgCoordinateReferenceSystem[] horizontalCrsOut = { null };
            CrsLoader.loadCrs(assetManagerRef, CrsType.PROJECTED_CRS, new CrsCodeArrayMatcher(horizontalCode, horizontalCrsOut), ValueCombiner.FIRST);
            horizontalCrs = horizontalCrsOut[0];
        }

        // Fall back to a geographic CRS when no projected CRS matches the code
        if (horizontalCrs == null) {
            EpsgCoordinateReferenceSystem[] horizontalCrsOut = { null };
            CrsLoader.loadCrs(assetManagerRef, CrsType.GEOGRAPHIC_CRS, new CrsCodeArrayMatcher(horizontalCode, horizontalCrsOut), ValueCombiner.FIRST);
            EpsgCoordinateReferenceSystem geographicHorizontalCrs = horizontalCrsOut[0];
            horizontalCrs = geographicHorizontalCrs;
        }

        EpsgCoordinateReferenceSystem verticalCrs;
        {
            EpsgCoordinateReferenceSystem[] verticalCrsOut = { null };
            CrsLoader.loadCrs(assetManagerRef, CrsType.VERTICAL_CRS, new CrsCodeArrayMatcher(verticalCode, verticalCrsOut), ValueCombiner.FIRST);
            verticalCrs = verticalCrsOut[0];
        }

        AxisUnit horizontalUnit = horizontalCrs.axes.get(0).unit;
        // Only UNKNOWN is remapped, so a geographic match returns DEGREE as is.
        switch (horizontalUnit) {
            case UNKNOWN:
                horizontalUnit = AxisUnit.METER;
                break;
        }

        return horizontalUnit;
    }



    /**
     * Resolves the same codes as getHorizontalUnit but returns the vertical CRS's first axis unit,
     * or the locale default when no vertical CRS matches.
     */
    public static AxisUnit getVerticalUnit(Context context, String collectionName) {
        GcpCollection outputCollection = new GcpCollectionMetadata(context, null, collectionName, ThreadJsonAdapter.alwaysRetry).getSummary();
        int verticalCode = outputCollection.verticalOutputCrsCode;
        int horizontalCode = outputCollection.horizontalOutputCrsCode;

        AssetManager assetManagerRef = context.getAssets();

        EpsgCoordinateReferenceSystem horizontalCrs;
        {
            EpsgCoordinateReferenceSystem[] horizontalCrsOut = { null };
            CrsLoader.loadCrs(assetManagerRef, CrsType.PROJECTED_CRS, new CrsCodeArrayMatcher(horizontalCode, horizontalCrsOut), ValueCombiner.FIRST);
            horizontalCrs = horizontalCrsOut[0];
        }

        if (horizontalCrs == null) {
            EpsgCoordinateReferenceSystem[] horizontalCrsOut = { null };
            CrsLoader.loadCrs(assetManagerRef, CrsType.GEOGRAPHIC_CRS, new CrsCodeArrayMatcher(horizontalCode, horizontalCrsOut), ValueCombiner.FIRST);
            EpsgCoordinateReferenceSystem geographicHorizontalCrs = horizontalCrsOut[0];
            horizontalCrs = geographicHorizontalCrs;
        }

        EpsgCoordinateReferenceSystem verticalCrs;
        {
            EpsgCoordinateReferenceSystem[] verticalCrsOut = { null };
            CrsLoader.loadCrs(assetManagerRef, CrsType.VERTICAL_CRS, new CrsCodeArrayMatcher(verticalCode, verticalCrsOut), ValueCombiner.FIRST);
            verticalCrs = verticalCrsOut[0];
        }

        AxisUnit verticalUnit;
        if (verticalCrs == null) {
            verticalUnit = UnitPreference.defaultUnit();
        } else {
            verticalUnit = verticalCrs.axes.get(0).unit;

            // DEGREE becomes METER, UNKNOWN becomes the locale default, and any length unit passes
            // through; for example, a vertical CRS in US survey feet returns FOOT_SURVEY_US.
            switch (verticalUnit) {
                case DEGREE:
                    verticalUnit = AxisUnit.METER;
                    break;
                case UNKNOWN:
                    verticalUnit = UnitPreference.defaultUnit();
                    break;
            }
        }

        return verticalUnit;
    }

    /**
     * Each axis getter returns the string resource for one position from 0 to 2, so the results
     * follow the constructor's ordering, including the latitude-first swap.
     */
    public int getFirstAxisLabel() {
        return this.axes.getAxisLabelResId(0);
    }

    public int getSecondAxisLabel() {
        return this.axes.getAxisLabelResId(1);
    }

    public int getThirdAxisLabel() {
        return this.axes.getAxisLabelResId(2);
    }
}
