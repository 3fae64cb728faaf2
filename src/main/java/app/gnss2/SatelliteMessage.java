/*
 * Pairs the latest DOP values with the latest PVT values into one satellite message, with
 * value-based equality. Dop and Pvt are immutable, field-compared value types filled by
 * SolutionHandler and joined in ConnectionManager's satellite stream. Because equality is by
 * value, consumers that de-duplicate or compare messages treat identical readings as the same
 * message.
 */
package app.gnss2;

import kotlin.jvm.internal.Intrinsics;

public final class SatelliteMessage {
    public final Dop dop;
    public final Pvt pvt;

    /**
     * Either part may be null. equals and hashCode handle null parts.
     */
    public SatelliteMessage(Dop dop, Pvt pvt) {
        this.dop = dop;
        this.pvt = pvt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SatelliteMessage)) return false;

        SatelliteMessage other = (SatelliteMessage) obj;

        // Intrinsics.areEqual is null-safe: two null parts compare equal, and a null part never
        // equals a non-null one.
        if (!Intrinsics.areEqual(this.dop, other.dop)) return false;
        if (!Intrinsics.areEqual(this.pvt, other.pvt)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A null part contributes 0, keeping the hash consistent with the null-safe equality
        // above.
        int result = this.dop == null ? 0 : this.dop.hashCode();
        result = 31 * result + (this.pvt == null ? 0 : this.pvt.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SatelliteMessage(" +
                "dop=" + this.dop + ", " +
                "pvt=" + this.pvt +
                ')';
    }

    /**
     * Seven dilution-of-precision values copied from a receiver solution. All fields take part in
     * equality.
     */
    public static final class Dop {
        public final double geometricDop;

        public final double timeDop;

        public final double horizontalDop;

        public final double verticalDop;

        public final double positionDop;

        public final double northingDop;

        public final double eastingDop;

        public Dop(double geometricDop, double timeDop, double horizontalDop, double verticalDop,
                   double positionDop, double northingDop, double eastingDop) {
            this.geometricDop = geometricDop;
            this.timeDop = timeDop;
            this.horizontalDop = horizontalDop;
            this.verticalDop = verticalDop;
            this.positionDop = positionDop;
            this.northingDop = northingDop;
            this.eastingDop = eastingDop;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Dop)) return false;

            Dop other = (Dop) obj;

            // Each value is compared with Double.compare, so NaN equals NaN and 0.0 differs from
            // -0.0. This matches Double.hashCode below.
            if (Double.compare(this.geometricDop, other.geometricDop) != 0) return false;
            if (Double.compare(this.timeDop, other.timeDop) != 0) return false;
            if (Double.compare(this.horizontalDop, other.horizontalDop) != 0) return false;
            if (Double.compare(this.verticalDop, other.verticalDop) != 0) return false;
            if (Double.compare(this.positionDop, other.positionDop) != 0) return false;
            if (Double.compare(this.northingDop, other.northingDop) != 0) return false;
            if (Double.compare(this.eastingDop, other.eastingDop) != 0) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Combines all seven fields with the multiplier 31 in the same order as equals, so
            // equal instances get equal hashes.
            int result = Double.hashCode(this.geometricDop);
            result = 31 * result + Double.hashCode(this.timeDop);
            result = 31 * result + Double.hashCode(this.horizontalDop);
            result = 31 * result + Double.hashCode(this.verticalDop);
            result = 31 * result + Double.hashCode(this.positionDop);
            result = 31 * result + Double.hashCode(this.northingDop);
            result = 31 * result + Double.hashCode(this.eastingDop);
            return result;
        }

        @Override
        public String toString() {
            return "Dop(" +
                    "geometricDop=" + this.geometricDop + ", " +
                    "timeDop=" + this.timeDop + ", " +
                    "horizontalDop=" + this.horizontalDop + ", " +
                    "verticalDop=" + this.verticalDop + ", " +
                    "positionDop=" + this.positionDop + ", " +
                    "northingDop=" + this.northingDop + ", " +
                    "eastingDop=" + this.eastingDop +
                    ')';
        }
    }

    /**
     * Velocity components and satellite count from one receiver solution.
     */
    public static final class Pvt {
        public final double northVelocity;

        public final double eastVelocity;

        public final double downVelocity;

        public final int satelliteCount;

        public Pvt(double northVelocity, double eastVelocity, double downVelocity, int satelliteCount) {
            this.northVelocity = northVelocity;
            this.eastVelocity = eastVelocity;
            this.downVelocity = downVelocity;
            this.satelliteCount = satelliteCount;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Pvt)) return false;

            Pvt other = (Pvt) obj;

            // Velocities use Double.compare, while satelliteCount is an exact int comparison. A
            // change of one satellite alone makes two Pvt values unequal.
            if (Double.compare(this.northVelocity, other.northVelocity) != 0) return false;
            if (Double.compare(this.eastVelocity, other.eastVelocity) != 0) return false;
            if (Double.compare(this.downVelocity, other.downVelocity) != 0) return false;
            if (this.satelliteCount != other.satelliteCount) return false;
            return true;
        }

        @Override
        public int hashCode() {
            int result = Double.hashCode(this.northVelocity);
            result = 31 * result + Double.hashCode(this.eastVelocity);
            result = 31 * result + Double.hashCode(this.downVelocity);
            result = 31 * result + Integer.hashCode(this.satelliteCount);
            return result;
        }

        @Override
        public String toString() {
            return "Pvt(" +
                    "northVelocity=" + this.northVelocity + ", " +
                    "eastVelocity=" + this.eastVelocity + ", " +
                    "downVelocity=" + this.downVelocity + ", " +
                    "satelliteCount=" + this.satelliteCount +
                    ')';
        }
    }
}
