/*
 * Holds one ground-control-point reading as public, mutable fields: a timestamp, an RtkCoordinate,
 * horizontal and vertical accuracies, three boxed Double arrays and a boxed laser flag. equals and
 * hashCode visit the fields in the same order, and toString prints the arrays by content.
 * GcpMetadata builds instances from stored JSON and writes them back out.
 */
package gcp;

import hashing.HashMath;

import java.util.Arrays;
import java.util.Date;

import checks.Preconditions2;

import app.gnss2.RtkCoordinate;

public final class GcpMeasurement {

    public Date date;
    public RtkCoordinate coordinate;
    public double horizontalAccuracy;
    public double verticalAccuracy;
    /**
     * The arrays are stored by reference, so later changes to the caller's array show through this
     * object. GcpMetadata always passes arrays of length 3.
     */
    public Double deviceOrientation[];
    public Double deviceGravity[];
    public Double correction[];
    /**
     * Boxed, so it can be null; hashCode maps null to 0 and toString prints "null".
     */
    public Boolean usingLaser;

    public GcpMeasurement(Date date, RtkCoordinate coordinate,
                          double horizontalAccuracy, double verticalAccuracy, Double deviceOrientation[],
                          Double deviceGravity[], Double correction[], Boolean usingLaser) {
        // Only date goes through this check; coordinate, the arrays and usingLaser are stored even
        // when null.
        Preconditions2.checkNotNull(date, "date");
        this.date = date;
        this.coordinate = coordinate;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.deviceOrientation = deviceOrientation;
        this.deviceGravity = deviceGravity;
        this.correction = correction;
        this.usingLaser = usingLaser;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GcpMeasurement)) return false;
        GcpMeasurement other = (GcpMeasurement) obj;
        if (!Preconditions2.equal(date, other.date)) return false;
        if (!Preconditions2.equal(coordinate, other.coordinate)) return false;
        // Double.compare is used instead of == so that two NaN accuracies count as equal while 0.0
        // and -0.0 do not.
        if (Double.compare(horizontalAccuracy, other.horizontalAccuracy) != 0) return false;
        if (Double.compare(verticalAccuracy, other.verticalAccuracy) != 0) return false;
        if (!Preconditions2.equal(deviceOrientation, other.deviceOrientation)) return false;
        if (!Preconditions2.equal(deviceGravity, other.deviceGravity)) return false;
        if (!Preconditions2.equal(correction, other.correction)) return false;
        if (!Preconditions2.equal(usingLaser, other.usingLaser)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // date has no null guard here, unlike coordinate and usingLaser below, so the public field
        // must stay non-null after construction.
        int r = date.hashCode() * 31;

        r = ((coordinate == null ? 0 : coordinate.hashCode()) + r) * 31;
        r = HashMath.combine(horizontalAccuracy, r, 31);
        r = HashMath.combine(verticalAccuracy, r, 31);
        // Arrays.hashCode hashes element by element and gives 0 for a null array and 1 for an
        // empty one.
        r = (r + Arrays.hashCode(deviceOrientation)) * 31;
        r = (r + Arrays.hashCode(deviceGravity)) * 31;
        r = (r + Arrays.hashCode(correction)) * 31;
        // The last field is added without the trailing multiply by 31 that the earlier steps
        // apply.
        r = r + (usingLaser == null ? 0 : usingLaser.hashCode());

        return r;
    }

    @Override
    public String toString() {
        return "GCP(" +
                "date=" + date + ", " +
                "coordinate=" + coordinate + ", " +
                "horizontalAccuracy=" + horizontalAccuracy + ", " +
                "verticalAccuracy=" + verticalAccuracy + ", " +
                "deviceOrientation=" + Arrays.toString(deviceOrientation) + ", " +
                "deviceGravity=" + Arrays.toString(deviceGravity) + ", " +
                "correction=" + Arrays.toString(correction) + ", " +
                "usingLaser=" + usingLaser + ")";
    }

}
