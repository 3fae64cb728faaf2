/*
 * Pairs a satellite's elevation angle with a map of characteristic flags, as a value type with
 * equals, hashCode and toString.
 */
package app.gnss;

import java.util.Map;

import checks.Preconditions2;
import satellite.Angle;
import satellite.Characteristic;

public final class SatelliteInfo {
    public Angle elevation;
    public Map<Characteristic, Boolean> satelliteStatus;

    public SatelliteInfo(Angle elevation, Map<Characteristic, Boolean> satelliteStatus) {
        Preconditions2.checkNotNull(elevation, "elevation");
        this.elevation = elevation;
        this.satelliteStatus = satelliteStatus;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof SatelliteInfo)) {
            return false;
        } else {
            SatelliteInfo other = (SatelliteInfo)o;
            // Elevation is compared by reference, so two instances holding distinct but equal
            // Angle objects are not equal.
            if (this.elevation != other.elevation) {
                return false;
            } else if (!Preconditions2.equal(this.satelliteStatus, other.satelliteStatus)) {
                return false;
            } else {
                return true;
            }
        }
    }


    /**
     * A null satelliteStatus adds 0, and elevation was checked non-null by the constructor.
     */
    public int hashCode() {
        int hash = this.elevation.hashCode() * 31;
        return (this.satelliteStatus == null ? 0 : this.satelliteStatus.hashCode()) + hash;
    }

    public String toString() {
        return "SatelliteInfo(elevation=" + this.elevation + ", satelliteStatus=" + this.satelliteStatus + ')';
    }

}
