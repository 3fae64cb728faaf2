/*
 * Holds one set of seven dilution-of-precision values (geometric, position, time, vertical,
 * horizontal, northing and easting) as final doubles with value semantics. Instances are filled
 * once by the constructor and never changed, so they can be compared, hashed and printed freely.
 * Equality and hashing walk the seven fields in the same order, and toString prints them under a
 * short "Dop(" prefix.
 */
package gnss;

import checks.Preconditions2;

import hashing.HashMath;

/**
 * Dilution of precision.
 */
public final class DilutionOfPrecision {
    public final double geometricDop;
    
    public final double positionDop;
    
    public final double timeDop;
    
    public final double verticalDop;
    
    public final double horizontalDop;
    
    public final double northingDop;
    
    public final double eastingDop;
    
    public DilutionOfPrecision(double geometricDop,
                               double positionDop,
                               double timeDop,
                               double verticalDop,
                               double horizontalDop,
                               double northingDop,
                               double eastingDop) {
        this.geometricDop = geometricDop;
        this.positionDop = positionDop;
        this.timeDop = timeDop;
        this.verticalDop = verticalDop;
        this.horizontalDop = horizontalDop;
        this.northingDop = northingDop;
        this.eastingDop = eastingDop;
    }

    @Override
    public boolean equals(Object o) {
        // Identity short-cuts the field checks, and the instanceof test also turns away null,
        // which is never an instance of any type.
        if (this == o) {
            return true;
        }

        if (!(o instanceof DilutionOfPrecision)) {
            return false;
        }
        
        DilutionOfPrecision dop = (DilutionOfPrecision) o;
        
        // Each double goes through Preconditions2.areEqual rather than ==, and the first differing
        // field ends the check; all seven must match for true.
        if (!Preconditions2.areEqual(geometricDop, dop.geometricDop)) {
            return false;
        }
        
        if (!Preconditions2.areEqual(positionDop, dop.positionDop)) {
            return false;
        }
        
        if (!Preconditions2.areEqual(timeDop, dop.timeDop)) {
            return false;
        }
        
        if (!Preconditions2.areEqual(verticalDop, dop.verticalDop)) {
            return false;
        }
        
        if (!Preconditions2.areEqual(horizontalDop, dop.horizontalDop)) {
            return false;
        }
        
        if (!Preconditions2.areEqual(northingDop, dop.northingDop)) {
            return false;
        }
        
        if (!Preconditions2.areEqual(eastingDop, dop.eastingDop)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        // Seeds with the geometric hash times 31, folds the next five values in through
        // HashMath.combine with multiplier 31, and adds the easting hash last without another
        // multiply; reordering these steps changes every hash produced.
        int result = Double.hashCode(geometricDop) * 31;
        result = HashMath.combine(positionDop, result, 31);
        result = HashMath.combine(timeDop, result, 31);
        result = HashMath.combine(verticalDop, result, 31);
        result = HashMath.combine(horizontalDop, result, 31);
        result = HashMath.combine(northingDop, result, 31);
        result = result + Double.hashCode(eastingDop);
        return result;
    }

    @Override
    public String toString() {
        // Fields print in constructor order under the short name Dop, not the class name.
        return "Dop(" +
                "geometricDop=" + geometricDop +
                ", positionDop=" + positionDop +
                ", timeDop=" + timeDop +
                ", verticalDop=" + verticalDop +
                ", horizontalDop=" + horizontalDop +
                ", northingDop=" + northingDop +
                ", eastingDop=" + eastingDop +
                ')';
    }
    
}
