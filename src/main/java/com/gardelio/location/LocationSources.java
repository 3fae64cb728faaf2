/*
 * Shared holder for the LocationManager and the GPS and network listeners, plus conversions for
 * position sources and RTK status. PositionSource maps between stored project strings, a second
 * set of label strings and source kinds, and RtkStatus ties each fix quality to a string resource.
 * The parse helpers read RTK details from the extras of mock-provider fixes, and
 * mapCorrectionStatus converts a CorrectionStatus into the same RtkStatus values.
 */
package com.gardelio.location;

import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.gardelio.R;

import app.gps2.CorrectionStatus;

public class LocationSources {

    /**
     * Stays null until LocationService.onCreate fetches the system service.
     */
    public LocationManager locationManager = null;
    public LocationListener gpsListener;
    public LocationListener networkListener;

    public enum PositionSource {
        GPS, RTK_MOCK, RTK_VIDOC, UNKNOWN;
        /**
         * The checks run in order, so the RTK_VIDOC project string, which also contains "RTK",
         * matches its own marker before the RTK test and does not become RTK_MOCK. Matching is
         * case-sensitive, and each toProjectString result maps back to its own constant.
         */
        static public PositionSource fromProjectString(String str) {
            if (str.contains("GPS")) {
                return GPS;
            } else if (str.contains("Vigram")) {
                return RTK_VIDOC;
            } else if (str.contains("RTK")) {
                return RTK_MOCK;
            } else {
                return UNKNOWN;
            }
        }
        public boolean isRTK(){
            return this == RTK_MOCK || this == RTK_VIDOC;
        }
        /**
         * These labels differ from toProjectString only for the two RTK constants.
         */
        public String toMixpanelString() {
            switch (this) {
                case GPS:
                    return "GPS";
                case RTK_VIDOC:
                    return "viDoc RTK";
                case RTK_MOCK:
                    return "Mock RTK";
                case UNKNOWN:
                    return "NO GEOLOCATION";
                default:
                    return "UNKNOWN";
            }
        }
        public String toProjectString() {
            switch (this) {
                case GPS:
                    return "GPS";
                case RTK_VIDOC:
                    return "Vigram RTK";
                case RTK_MOCK:
                    return "RTK";
                case UNKNOWN:
                    return "NO GEOLOCATION";
                default:
                    return "UNKNOWN";
            }
        }
    }

    /**
     * Has no methods, so the listeners cast it to LocationCallback2 before broadcasting.
     */
    public interface LocationCallback {
    }


    public enum RtkStatus {
        AUTONOMOUS(R.string.rtk_info_status_autonomus), RECKONING(R.string.rtk_info_status_reckoning), DGPS(R.string.rtk_info_status_dgps),
        FIXED(R.string.rtk_info_status_fixed), FLOAT(R.string.rtk_info_status_float), NONE(R.string.rtk_info_status_no_fix), UNAVAILABLE(R.string.rtk_info_status_unavailable);

        /**
         * Resolved through the given Resources on each call, so the text follows the current
         * locale.
         */
        public String getLocalizedString(Resources resources) {
            return resources.getString(id);
        }

        private RtkStatus(int id) {
            this.id = id;
        }

        public final int id;
    }

    /**
     * Returns -1 for a null or non-mock fix and when the extra is absent; a non-numeric extra
     * throws NumberFormatException.
     */
    public float parseHdop(Location location) {
        if (location != null && location.isFromMockProvider()) {
            Bundle extras = location.getExtras();
            if (extras != null && extras.containsKey("hdop")) {
                return Float.parseFloat(extras.get("hdop").toString());
            }
        }
        return -1;
    }
    /**
     * The app that supplied a mock location, from its "mockProvider" extra ("Unknown" when that is
     * absent), as ApplyMideDex reads it. Real fixes give null.
     */
    public String getProvider(Location location) {
        if (location.isFromMockProvider()) {
            Bundle extras = location.getExtras();
            if (extras != null && extras.containsKey("mockProvider")) {
                return extras.getString("mockProvider");
            }
            return "Unknown";
        }
        return null;
    }

    /**
     * Null means there is no RTK information (not a mock fix, or no diffStatus extra), while NONE
     * means a code other than 1, 2, 4 or 5, such as 3; location must be non-null.
     */
    public RtkStatus parseDiffStatus(Location location) {
        if (location.isFromMockProvider()) {
            Bundle extras = location.getExtras();
            if (extras != null && extras.containsKey("diffStatus")) {
                switch (extras.getInt("diffStatus")) {
                    case 1:
                        return RtkStatus.AUTONOMOUS;
                    case 2:
                        return RtkStatus.DGPS;
                    case 4:
                        return RtkStatus.FIXED;
                    case 5:
                        return RtkStatus.FLOAT;
                    default:
                        return RtkStatus.NONE;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    /**
     * Only ambiguousCorrection looks at the cause; corrected maps to AUTONOMOUS and uncorrected to
     * RECKONING. A null status throws NullPointerException at the switch.
     */
    public RtkStatus mapCorrectionStatus(CorrectionStatus status) {
        switch (status) {
            case corrected:
                return RtkStatus.AUTONOMOUS;
            case uncorrected:
                return RtkStatus.RECKONING;
            case unavailable:
                return RtkStatus.UNAVAILABLE;
            case invalidCorrection:
                return RtkStatus.NONE;
            case ambiguousCorrection:
                switch (status.getCause()) {
                    case pseudoRangeDifferential:
                        return RtkStatus.DGPS;
                    case rtkFixedAmbiguitySolution:
                        return RtkStatus.FIXED;
                    case rtkFloatingAmbiguitySolution:
                        return RtkStatus.FLOAT;
                    default:
                        return RtkStatus.NONE;
                }
            default:
                return RtkStatus.NONE;
        }
    }
}
