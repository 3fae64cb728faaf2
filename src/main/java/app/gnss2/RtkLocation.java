/*
 * Holds one RTK position sample: coordinates, altitudes, accuracy, time, hdop and correction
 * status. It can be built from either a GpsCoordinate or an RtkCoordinate, and provides helpers
 * for the time in seconds and a readable summary.
 */
package app.gnss2;

import app.gps2.CorrectionStatus;
import app.gps2.FixQuality;
import tracker.GpsCoordinate;

import java.util.Date;

public class RtkLocation {
    public double latitude;

    public double longitude;

    public double altitude;

    public double referenceAltitude;

    public double geoidSeparation;

    public double horizontalAccuracy;

    public double verticalAccuracy;

    public Date time;

    public double hdop = -1;

    public CorrectionStatus quality = null;

    /**
     * The constructors do not set this field, so it stays null until assigned separately.
     */
    public SatelliteMessage satelliteMessage;

    public RtkLocation(GpsCoordinate location, Date time, double horizontalAccuracy,
                       double verticalAccuracy, double hdop, CorrectionStatus quality) {
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.altitude = location.altitude;
        this.referenceAltitude = location.referenceAltitude;
        this.geoidSeparation = location.geoidSeparation;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.time = time;
        this.hdop = hdop;
        this.quality = quality;
    }

    public RtkLocation(RtkCoordinate location, Date time, double horizontalAccuracy,
                       double verticalAccuracy, double hdop, CorrectionStatus quality) {
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.altitude = location.altitude;
        this.referenceAltitude = location.referenceAltitude;
        this.geoidSeparation = location.geoidSeparation;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.time = time;
        this.hdop = hdop;
        this.quality = quality;
    }

    /**
     * quality must be non-null, or this throws NullPointerException. The returned cause may itself
     * be null.
     */
    public FixQuality getQualityIndicator() {
        return this.quality.getCause();
    }

    /**
     * Converts milliseconds to fractional seconds, so 1500 ms becomes 1.5.
     */
    public double getTimeSeconds() {
        return this.time.getTime() / 1000.;
    }

    @Override

    public String toString() {
        // Prints "none" when there is no cause. quality itself must still be non-null because of
        // quality.name() below.
        String indicator = getQualityIndicator() == null ? "none" : getQualityIndicator().name();
        return String.format("[%f] RTKLocation: (lat, long, alt)=(%f, %f, %f) with accuracy=(%f, %f) Quality is %s %s and hdop=%f. " +
                "Reference altitude is %f with geoid height %f", getTimeSeconds(), this.latitude, this.longitude, this.altitude,
                this.horizontalAccuracy, this.verticalAccuracy, this.quality.name(), indicator, this.hdop,
                this.referenceAltitude, this.geoidSeparation);
    }
}
