/*
 * Holds a bounding box as four doubles, which EpsgCoordinateReferenceSystem compares against ±180
 * and ±90. equals checks each field with Double.compare. hashCode starts from the north value and
 * folds in the other three fields.
 */
package app.crs2;

import hashing.HashMath;

public final class Extent {

    public final double northLatitude;

    public final double eastLongitude;

    public final double southLatitude;

    public final double westLongitude;

    /**
     * The argument order is north, east, south, west, and fromJson passes its values in this
     * order.
     */
    public Extent(double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
        this.northLatitude = northLatitude;
        this.eastLongitude = eastLongitude;
        this.southLatitude = southLatitude;
        this.westLongitude = westLongitude;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Extent)) {
            return false;
        } else {
            Extent that = (Extent) other;
            // Uses Double.compare rather than ==, so NaN bounds still equal themselves and 0.0 is
            // not equal to -0.0.
            if (Double.compare(this.northLatitude, that.northLatitude) != 0) {
                return false;
            } else if (Double.compare(this.eastLongitude, that.eastLongitude) != 0) {
                return false;
            } else if (Double.compare(this.southLatitude, that.southLatitude) != 0) {
                return false;
            } else {
                return Double.compare(this.westLongitude, that.westLongitude) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(this.northLatitude) * 31;
        result = HashMath.combine(this.eastLongitude, result, 31);
        result = HashMath.combine(this.southLatitude, result, 31);
        // The west hash is added last, with no further multiplication by 31.
        return Double.hashCode(this.westLongitude) + result;
    }

    @Override
    public String toString() {
        return new StringBuilder("Extent(boundingBoxNorthBoundLatitude=").append(this.northLatitude).append(", boundingBoxEastBoundLongitude=").append(this.eastLongitude).append(", boundingBoxSouthBoundLatitude=").append(this.southLatitude).append(", boundingBoxWestBoundLongitude=").append(this.westLongitude).append(')').toString();
    }
}
