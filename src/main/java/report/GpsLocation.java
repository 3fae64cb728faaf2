/*
 * Holds one record of a timestamp, an image name, a geographic position, three orientation angles
 * and two accuracy figures. It offers value-based equals, hashCode and toString over all ten
 * fields.
 */
package report;

import java.util.Objects;

final public class GpsLocation {
    public GpsLocation(double time, String imageName, double latitude, double longitude, double altitude, double yaw, double pitch, double roll, double xyAccuracy, double zAccuracy) {
        this.time = time;
        this.imageName = imageName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.xyAccuracy = xyAccuracy;
        this.zAccuracy = zAccuracy;

    }

    public double time;
    public String imageName;
    public double latitude;
    public double longitude;
    public double altitude;
    public double yaw;
    public double pitch;
    public double roll;
    public double xyAccuracy;
    public double zAccuracy;

    /**
     * Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0, which
     * matches Double.hashCode in hashCode. imageName may be null on either side.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null here.
        if (!(o instanceof GpsLocation)) return false;

        GpsLocation that = (GpsLocation) o;

        if (Double.compare(that.time, time) != 0) return false;
        if (!Objects.equals(imageName, that.imageName)) return false;
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (Double.compare(that.altitude, altitude) != 0) return false;
        if (Double.compare(that.yaw, yaw) != 0) return false;
        if (Double.compare(that.pitch, pitch) != 0) return false;
        if (Double.compare(that.roll, roll) != 0) return false;
        if (Double.compare(that.xyAccuracy, xyAccuracy) != 0) return false;
        return Double.compare(that.zAccuracy, zAccuracy) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals with multiplier 31; int overflow simply
        // wraps.
        int result = Double.hashCode(time);
        // A null imageName hashes to 0, consistent with equals accepting null names.
        result = 31 * result + Objects.hashCode(imageName);
        result = 31 * result + Double.hashCode(latitude);
        result = 31 * result + Double.hashCode(longitude);
        result = 31 * result + Double.hashCode(altitude);
        result = 31 * result + Double.hashCode(yaw);
        result = 31 * result + Double.hashCode(pitch);
        result = 31 * result + Double.hashCode(roll);
        result = 31 * result + Double.hashCode(xyAccuracy);
        result = 31 * result + Double.hashCode(zAccuracy);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order; a null imageName prints as null.
        return "GpsLocation(" +
                "time=" + time + ", " +
                "imageName=" + imageName + ", " +
                "latitude=" + latitude + ", " +
                "longitude=" + longitude + ", " +
                "altitude=" + altitude + ", " +
                "yaw=" + yaw + ", " +
                "pitch=" + pitch + ", " +
                "roll=" + roll + ", " +
                "xyAccuracy=" + xyAccuracy + ", " +
                "zAccuracy=" + zAccuracy +
                ')';
    }

}
