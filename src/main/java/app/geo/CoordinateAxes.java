/*
 * Holds a coordinate system's axis labels and units as two parallel arrays and turns each entry
 * into display data: labels become Android string resource IDs and units become short symbols.
 * getAxisLabelResId looks a label up by axis index and passes it through labelResId, so callers
 * only need an index.
 */
package app.geo;

import com.gardelio.R;

import kotlin.NoWhenBranchMatchedException;

public final class CoordinateAxes {
    /**
     * Indexed in step with units, so labels[i] and units[i] describe the same axis.
     */
    public AxisLabel[] labels;

    public AxisUnit[] units;

    public CoordinateAxes(AxisLabel[] labels, AxisUnit[] units) {
        this.labels = labels;
        this.units = units;
    }

    /**
     * Starts with empty arrays, so any index lookup throws until the fields are replaced.
     */
    public CoordinateAxes() {
        this(new AxisLabel[0], new AxisUnit[0]);
    }

    /**
     * Every AxisLabel constant has its own case, with UNKNOWN mapped to a dash string, so the
     * default branch is reached only by a constant outside this list.
     */
    public final int labelResId(AxisLabel axisLabel) {

        int textResId;
        switch (axisLabel) {
            case ALTITUDE:
                textResId = R.string.location_altitude;
                break;
            case EAST:
                textResId = R.string.location_easting;
                break;
            case ELLIPSOIDAL_HEIGHT:
                textResId = R.string.location_ellipsoidal;
                break;
            case LATITUDE:
                textResId = R.string.location_latitude;
                break;
            case LONGITUDE:
                textResId = R.string.location_longitude;
                break;
            case NORTH:
                textResId = R.string.location_northing;
                break;
            case ORTHOMETRIC_HEIGHT:
                textResId = R.string.location_orthometric;
                break;
            case SOUTH:
                textResId = R.string.location_southing;
                break;
            case WEST:
                textResId = R.string.location_westing;
                break;
            case UNKNOWN:
                textResId = R.string.general_dash;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return textResId;
    }

    /**
     * The index must lie within labels or the array access throws; LocationCrs calls it only with
     * 0, 1 and 2.
     */
    public final int getAxisLabelResId(int id) {
        return labelResId(this.labels[id]);
    }


    /**
     * Returns the unit's abbreviation, for example "ftUS" for FOOT_SURVEY_US and "-" for UNKNOWN.
     */
    public final String unitSymbol(AxisUnit axisUnit) {
        String text;

        switch (axisUnit) {
            case FOOT_INTERNATIONAL:
                text = "ft";
                break;
            case FOOT_SURVEY_US:
                text = "ftUS";
                break;
            case METER:
                text = "m";
                break;
            case DEGREE:
                text = "°";
                break;
            case UNKNOWN:
                text = "-";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return text;
    }
}
