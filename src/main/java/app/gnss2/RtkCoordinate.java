/*
 * Immutable-style value holder for a position and its three altitude-related values, with
 * field-wise equality, hashing and text output.
 */
package app.gnss2;

public final class RtkCoordinate {
    public double latitude;

    public double longitude;

    public double referenceAltitude;

    public double geoidSeparation;

    public double altitude;

    /**
     * Parameter order is latitude, longitude, reference altitude, geoid separation, altitude, with
     * altitude last.
     */
    public RtkCoordinate(double latitude, double longitude, double referenceAltitude, double geoidSeparation,
                         double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.referenceAltitude = referenceAltitude;
        this.geoidSeparation = geoidSeparation;
        this.altitude = altitude;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RtkCoordinate)) return false;

        RtkCoordinate other = (RtkCoordinate) obj;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. hashCode uses
        // Double.hashCode, so the two methods stay consistent.
        if (Double.compare(this.latitude, other.latitude) != 0) return false;
        if (Double.compare(this.longitude, other.longitude) != 0) return false;
        if (Double.compare(this.referenceAltitude, other.referenceAltitude) != 0) return false;
        if (Double.compare(this.geoidSeparation, other.geoidSeparation) != 0) return false;
        if (Double.compare(this.altitude, other.altitude) != 0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(this.latitude);
        result = 31 * result + Double.hashCode(this.longitude);
        result = 31 * result + Double.hashCode(this.referenceAltitude);
        result = 31 * result + Double.hashCode(this.geoidSeparation);
        result = 31 * result + Double.hashCode(this.altitude);
        return result;
    }

    @Override
    public String toString() {
        return "RTKCoordinate(" +
                "latitude=" + this.latitude + ", " +
                "longitude=" + this.longitude + ", " +
                "referenceAltitude=" + this.referenceAltitude + ", " +
                "geoidSeparation=" + this.geoidSeparation + ", " +
                "altitude=" + this.altitude +
                ')';
    }
}
