/*
 * Builds EPSG description strings from a GcpCollection's CRS codes and unpacks a GcpPoint's
 * measurement into three-element Double arrays, through static methods that share no state.
 */
package app.crs3;

import app.gcp2.GcpCollection;

import gcp.GcpPoint;

public class EpsgCodes {

    // generate [EPSG horizontal] + [EPSG vertical] + [Geoid] info
    public static String toFullString(GcpCollection gcpCollection) {
        String description = "EPSG:" + gcpCollection.horizontalOutputCrsCode;
        // A vertical code of null or -1 leaves out the "+vertical" part.
        if (gcpCollection.verticalOutputCrsCode != null && gcpCollection.verticalOutputCrsCode != -1) {
            description += "+" + gcpCollection.verticalOutputCrsCode;
        }
        // Any non-null geoid is appended in brackets, so horizontal 1000, vertical 2000 and geoid
        // "g" give "EPSG:1000+2000[g]".
        if (gcpCollection.geoid != null) {
            description += "[" + gcpCollection.geoid + "]";
        }
        return description;
    }

    // generate EPSG info for the input CRS
    public static String toEpsgString(GcpCollection gcpCollection) {
        return "EPSG:" + gcpCollection.inputCrsCode;
    }

    /**
     * A null point gives null; otherwise the horizontal accuracy fills the first two slots and the
     * vertical accuracy the third.
     */
    public static Double[] toPointArray(GcpPoint gcpPoint) {
        if (gcpPoint == null) {
            return null;
        }
        return new Double[]{gcpPoint.measurement.horizontalAccuracy, gcpPoint.measurement.horizontalAccuracy, gcpPoint.measurement.verticalAccuracy};
    }

    /**
     * Values are ordered latitude, longitude, altitude, and a null point gives null.
     */
    public static Double[] toCornerArray(GcpPoint gcpPoint) {
        if (gcpPoint == null) {
            return null;
        }
        return new Double[]{gcpPoint.measurement.coordinate.latitude, gcpPoint.measurement.coordinate.longitude, gcpPoint.measurement.coordinate.altitude};
    }
}
