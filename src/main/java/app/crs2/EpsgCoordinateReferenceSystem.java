/*
 * Holds one EPSG coordinate reference system read from a JSON record: its code, name, optional
 * type, optional bounding extent, axes, geoid names and ellipsoid. fromJson maps free-text axis
 * labels and unit names onto AxisLabel and AxisUnit values. hasWorldExtent and overlapsExtent
 * supply the regional tests that CompatibleCrsCollector uses. A null extent counts as covering the
 * whole world in both of these methods.
 */
package app.crs2;


import app.geo.AxisLabel;
import app.geo.AxisUnit;
import app.tasks.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import checks.Preconditions2;

public final class EpsgCoordinateReferenceSystem {

    /**
     * This is the EPSG code that code lookups and the sort order match on.
     */
    public final int code;
    public final String name;

    public final String type;

    /**
     * Null when the record has no extents; the extent tests then treat this CRS as worldwide.
     */
    public final Extent extent;

    /**
     * fromJson always passes non-null lists, possibly empty. hashCode calls axes and geoids
     * directly, so both must be non-null.
     */
    public final List<Axis> axes;
    public final String ellipsoid;
    public final List<String> geoids;

    public EpsgCoordinateReferenceSystem(int code, String name, String type, Extent extent, List<Axis> axes, List<String> geoids, String ellipsoid) {
        this.code = code;
        this.name = name;
        this.type = type;
        this.extent = extent;
        this.axes = axes;
        this.geoids = geoids;
        this.ellipsoid = ellipsoid;
    }

    /**
     * Tests whether two bounding boxes intersect, reading west greater than east as a box that
     * wraps across the ±180 meridian.
     */
    public final boolean overlapsExtent(EpsgCoordinateReferenceSystem other) {
        Extent extent = this.extent;
        Extent otherExtent = other.extent;
        if (extent != null && otherExtent != null) {
            Number south = extent.southLatitude;
            Number north = extent.northLatitude;
            Number otherSouth = otherExtent.southLatitude;
            Number otherNorth = otherExtent.northLatitude;
            // Bounds are inclusive, so boxes that only touch, such as north 10 against another
            // box's south 10, count as overlapping.
            boolean latitudesOverlap = north.doubleValue() >= otherSouth.doubleValue() && south.doubleValue() <= otherNorth.doubleValue();
            boolean longitudesOverlap;
            // The plain interval test is used only when neither box wraps; otherwise the wrap
            // cases below decide.
            if (extent.westLongitude <= extent.eastLongitude && otherExtent.westLongitude <= otherExtent.eastLongitude) {
                Number west = extent.westLongitude;
                Number east = extent.eastLongitude;
                Number otherWest = otherExtent.westLongitude;
                Number otherEast = otherExtent.eastLongitude;
                longitudesOverlap = east.doubleValue() >= otherWest.doubleValue() && west.doubleValue() <= otherEast.doubleValue();
            } else {
                longitudesOverlap = false;
            }

            // West above east means the extent crosses the antimeridian
            boolean crossesAntimeridian;
            // The wrap flag is worked out separately for each box, because the tests below depend
            // on whether one or both boxes wrap.
            if (extent.westLongitude > extent.eastLongitude) {
                crossesAntimeridian = true;
            } else {
                crossesAntimeridian = false;
            }

            boolean otherCrossesAntimeridian;
            if (otherExtent.westLongitude > otherExtent.eastLongitude) {
                otherCrossesAntimeridian = true;
            } else {
                otherCrossesAntimeridian = false;
            }

            // This passes when the latitudes overlap and the longitudes meet in one of three ways:
            // the plain intervals overlap; exactly one box wraps and the other's west is at most
            // this east or its east is at least this west; or both boxes wrap, since both then
            // contain ±180. For example, this box west 170, east -170 against another box west
            // 175, east 178: 175 <= -170 fails but 178 >= 170 holds, so they overlap.
            if (latitudesOverlap && (longitudesOverlap || crossesAntimeridian != otherCrossesAntimeridian && (otherExtent.westLongitude <= extent.eastLongitude || otherExtent.eastLongitude >= extent.westLongitude) || crossesAntimeridian && otherCrossesAntimeridian)) {
                return true;
            }

            return false;
        }

        // If either extent is missing, the boxes are treated as overlapping.
        return true;
    }

    /**
     * True only when type is exactly "GEOGCS".
     */
    public final boolean isGeographic() {
        return Preconditions2.areEqual(type, "GEOGCS");
    }

    public final boolean hasWorldExtent() {
        Extent e = this.extent;
        if (e == null) {
            return true;
        } else {
            // The bounds must equal ±180 and ±90 exactly, so a box stopping at 179.99 counts as
            // regional.
            return e.eastLongitude == 180.0D
                    && (this.extent.northLatitude == 90.0D
                    && (this.extent.southLatitude == -90.0D
                    && this.extent.westLongitude == -180.0D));
        }
    }

    /**
     * Compares the code first, then name, type, extent, axes, geoids and ellipsoid.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof EpsgCoordinateReferenceSystem)) {
            return false;
        } else {
            EpsgCoordinateReferenceSystem that = (EpsgCoordinateReferenceSystem) other;
            if (this.code != that.code) {
                return false;
            } else if (!Preconditions2.areEqual(this.name, that.name)) {
                return false;
            } else if (!Preconditions2.areEqual(this.type, that.type)) {
                return false;
            } else if (!Preconditions2.areEqual(this.extent, that.extent)) {
                return false;
            } else if (!Preconditions2.areEqual(this.axes, that.axes)) {
                return false;
            } else if (!Preconditions2.areEqual(this.geoids, that.geoids)) {
                return false;
            } else {
                return Preconditions2.areEqual(this.ellipsoid, that.ellipsoid);
            }
        }
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.code);
        int scaled = result * 31;
        // Each field is folded in after multiplying by 31, in the same order as equals; a null
        // type, extent or ellipsoid adds 0.
        result = (PathUtils.combineHash(this.name, scaled, 31) + (this.type == null ? 0 : this.type.hashCode())) * 31;
        int withExtent = result + (this.extent == null ? 0 : this.extent.hashCode());
        result = (this.axes.hashCode() + (withExtent * 31)) * 31;
        result += this.geoids.hashCode();
        scaled = result * 31;
        // result is reused to hold only the ellipsoid hash, which is then added to the running
        // total in scaled.
        result = this.ellipsoid != null ? this.ellipsoid.hashCode() : 0;
        return scaled + result;
    }

    @Override
    public String toString() {
        return new StringBuilder("EPSGCoordinateReferenceSystem(code=").append(this.code).append(", name=").append(this.name).append(", type=").append(this.type).append(", extent=").append(this.extent).append(", axes=").append(this.axes).append(", geoids=").append(this.geoids).append(", ellipsoid=").append(this.ellipsoid).append(')').toString();
    }

    /**
     * Parses one JSON record. code and name are required, and so are label and unit on each axis;
     * axes, extents, geoids, type and ellipsoid may be absent. Any failure, including the checked
     * JSONException, is rethrown unchanged by sneakyThrow.
     */
    public static final EpsgCoordinateReferenceSystem fromJson(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            List axes = new ArrayList();
            String unitStr;
            AxisUnit unit = null;
            AxisLabel label;
            if (obj.has("axes")) {
                JSONArray jsonArrayAxes = obj.getJSONArray("axes");
                Preconditions2.checkNotNullValue(jsonArrayAxes, "obj.getJSONArray(\"axes\")");
                int axesCount = jsonArrayAxes.length();

                for (int y = 0; y < axesCount; ++y) {
                    JSONObject axesObj = jsonArrayAxes.getJSONObject(y);
                    Preconditions2.checkNotNullValue(axesObj, "jsonArrayAxes.getJSONObject(y)");

                    // Lowercased with the root locale, so matching does not depend on the device
                    // language.
                    unitStr = axesObj.getString("label").toLowerCase(Locale.ROOT);
                    Objects.requireNonNull(unitStr);
                    label = switch (unitStr) {
                        case "east", "easting" -> AxisLabel.EAST;
                        case "west", "westing" -> AxisLabel.WEST;
                        case "north", "northing" -> AxisLabel.NORTH;
                        case "south", "southing" -> AxisLabel.SOUTH;
                        case "latitude" -> AxisLabel.LATITUDE;
                        case "longitude" -> AxisLabel.LONGITUDE;
                        case "ellipsoidal" -> AxisLabel.ELLIPSOIDAL_HEIGHT;
                        case "ortho" -> AxisLabel.ORTHOMETRIC_HEIGHT;
                        case "gravity" -> AxisLabel.ALTITUDE;
                        // Names with no exact match fall back to substring tests in a fixed order,
                        // and the first hit wins. "geodetic latitude" gives LATITUDE, "north-east"
                        // gives NORTH because north is tested before east, and a name matching
                        // nothing gives UNKNOWN.
                        default -> unitStr.contains("north")
                                ? AxisLabel.NORTH
                                : (unitStr.contains("south")
                                ? AxisLabel.SOUTH
                                : (unitStr.contains("east")
                                ? AxisLabel.EAST
                                : (unitStr.contains("west")
                                ? AxisLabel.WEST
                                : (unitStr.contains("latitude")
                                ? AxisLabel.LATITUDE
                                : (unitStr.contains("longitude")
                                ? AxisLabel.LONGITUDE
                                : (unitStr.contains("ellipsoid")
                                ? AxisLabel.ELLIPSOIDAL_HEIGHT
                                : (unitStr.contains("orthom")
                                ? AxisLabel.ORTHOMETRIC_HEIGHT
                                : (unitStr.contains("gravity")
                                ? AxisLabel.ALTITUDE
                                : AxisLabel.UNKNOWN))))))));
                    };
                    Preconditions2.checkNotNullValue(label, "stringToLabel(axesObj.getString(\"label\"))");

                    // Unit names are matched case-sensitively and are not lowercased. The
                    // survey-foot test runs first because "US survey foot" also contains "foot".
                    // "Meter" or "metre" gives METER, a name containing "degree" gives DEGREE, and
                    // anything else gives UNKNOWN.
                    unitStr = axesObj.getString("unit");
                    if (!unitStr.contains("US survey foot") && !unitStr.contains("(ftUS)")) {
                        if (!unitStr.contains("Foot (International)") && !unitStr.contains("foot") && !unitStr.contains("(ft)")) {
                            if (!unitStr.contains("Meter") && !unitStr.contains("metre")) {
                                if (unitStr.contains("degree")) {
                                    unit = AxisUnit.DEGREE;
                                } else {
                                    unit = AxisUnit.UNKNOWN;
                                }
                            } else {
                                unit = AxisUnit.METER;
                            }
                        } else {
                            unit = AxisUnit.FOOT_INTERNATIONAL;
                        }
                    } else {
                        unit = AxisUnit.FOOT_SURVEY_US;
                    }
                    Preconditions2.checkNotNullValue(unit, "getUnit(axesObj.getString(\"unit\"))");
                    axes.add(new Axis(label, unit));
                }
            }

            Extent extents = null;
            if (obj.has("extents")) {
                JSONArray jsonArrayExtents = obj.getJSONArray("extents");
                Preconditions2.checkNotNullValue(jsonArrayExtents, "obj.getJSONArray(\"extents\")");
                // The array is read as east, north, south, west and reordered for the Extent
                // constructor; an array with fewer than four values throws.
                double northBoundLatitude = jsonArrayExtents.getDouble(1);
                double eastBoundLongitude = jsonArrayExtents.getDouble(0);
                double southBoundLatitude = jsonArrayExtents.getDouble(2);
                double westBoundLongitude = jsonArrayExtents.getDouble(3);
                extents = new Extent(northBoundLatitude, eastBoundLongitude, southBoundLatitude, westBoundLongitude);
            }

            // Geoid names are kept as plain strings in record order.
            List geoidHeights = new ArrayList();
            if (obj.has("geoids")) {
                JSONArray jsonArrayGeoidHeights = obj.getJSONArray("geoids");
                Preconditions2.checkNotNullValue(jsonArrayGeoidHeights, "obj.getJSONArray(\"geoids\")");
                int geoidCount = jsonArrayGeoidHeights.length();

                for (int index = 0; index < geoidCount; ++index) {
                    geoidHeights.add(jsonArrayGeoidHeights.getString(index));
                }
            }

            int code = obj.getInt("code");
            // unitStr is reused here to hold the name.
            unitStr = obj.getString("name");
            Preconditions2.checkNotNullValue(unitStr, "obj.getString(\"name\")");
            String typeStr = obj.has("type") ? obj.getString("type") : null;

            String elipsoidStr = obj.has("ellipsoid") ? obj.getString("ellipsoid") : null;
            return new EpsgCoordinateReferenceSystem(code, unitStr, typeStr, extents, axes, geoidHeights, elipsoidStr);
        } catch (Throwable thrown) {
            // The caught throwable itself is rethrown, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any throwable passes through unchecked. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
