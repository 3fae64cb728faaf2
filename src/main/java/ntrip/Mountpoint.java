/*
 * Holds the description of one caster mountpoint: a name, an optional latitude and longitude, and
 * nested value types for carrier phase, data format, navigation system and authentication. Each
 * enum pairs a constant with a fixed code that a getter returns. DataFormat is a value class that
 * is compared and hashed by its raw text alone.
 */
package ntrip;


import java.util.ArrayList;

import kotlin.text.StringsKt;

import checks.Preconditions2;

public final class Mountpoint {
    /**
     * Boxed so that a mountpoint without a known position can hold null; both coordinates start
     * null.
     */
    public Double latitude;
    public Double longitude;

    /**
     * Starts empty rather than null, so readers of a new mountpoint need no null check.
     */
    public String name = "";

    public Mountpoint() {
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Each constant carries an integer code from 0 to 2, which getCar returns.
     */
    public enum CarrierPhase {
        noPhaseIncluded(0),
        l1PhaseIncluded(1),
        l2PhaseIncluded(2);

        private final Integer car;

        CarrierPhase(Integer car) {
            this.car = car;
        }

        public final Integer getCar() {
            return this.car;
        }
    }
    /**
     * Kept open rather than an enum, so any format text can be wrapped; two instances with the
     * same rawValue are equal and hash alike.
     */
    public static final class DataFormat {
        public final String rawValue;

        static {
            new DataFormat("BINEX");
            new DataFormat("CMR");
            new DataFormat("CMR+");
            new DataFormat("NMEA");
            new DataFormat("RAW");
            new DataFormat("RTCA");
            new DataFormat("RTCM 2.1");
            new DataFormat("RTCM 2.2");
            new DataFormat("RTCM 2.3");
            new DataFormat("RTCM 3.0");
            new DataFormat("RTCM 3.1");
            new DataFormat("RTCM 3.2");
            new DataFormat("RTCM 3.3");
        }

        public DataFormat(String rawValue) {
            // Null text is rejected here, which lets hashCode and equals dereference rawValue
            // without a check.
            Preconditions2.checkNotNullParameter(rawValue, "rawValue");
            this.rawValue = rawValue;
            StringsKt.startsWith(rawValue, "RTCM", false);
        }

        @Override
        public int hashCode() {
            return this.rawValue.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder c = new StringBuilder("DataFormat(rawValue=");
            return c.append(this.rawValue).append(')').toString();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DataFormat)) {
                return false;
            }
            DataFormat casterDataFormat = (DataFormat) obj;
            if (!Preconditions2.areEqual(this.rawValue, casterDataFormat.rawValue)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Each constant maps to a short system tag, such as GPS or GAL, which getNavSys returns.
     */
    public enum NavigationSystem {
        bds("BDS"),
        galileo("GAL"),
        glonass("GLO"),
        gps("GPS"),
        irs("IRS"),
        sbas("SBAS"),
        qzss("QZS");

        private final String navSys;

        NavigationSystem(String navSys) {
            this.navSys = navSys;
        }

        public final String getNavSys() {
            return this.navSys;
        }
    }

    /**
     * Each constant carries a one-letter code, N, B or D, which getAuth returns.
     */
    public enum Authentication {
        none("N"),
        basic("B"),
        digest("D");

        private final String auth;

        Authentication(String auth) {
            this.auth = auth;
        }

        public final String getAuth() {
            return this.auth;
        }
    }
}
