/*
 * Immutable value holding a satellite count and north, east and down velocity components, with
 * equality, hashing and a "Pvt(" string form over all four fields in constructor order.
 */
package gnss;

import checks.Preconditions2;

import hashing.HashMath;

/**
 * Position, velocity and time.
 */
public final class PositionVelocityTime {
    public final int satelliteCount;
    
    public final double northVelocity;
    
    public final double eastVelocity;
    
    public final double downVelocity;
    
    public PositionVelocityTime(int satelliteCount,
                                double northVelocity,
                                double eastVelocity,
                                double downVelocity) {
        this.satelliteCount = satelliteCount;
        this.northVelocity = northVelocity;
        this.eastVelocity = eastVelocity;
        this.downVelocity = downVelocity;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        if (!(o instanceof PositionVelocityTime)) {
            return false;
        }
        
        PositionVelocityTime pvt = (PositionVelocityTime) o;
        
        // The integer count is compared directly; the three velocities go through
        // Preconditions2.areEqual, and the first mismatch returns false.
        if (satelliteCount != pvt.satelliteCount) {
            return false;
        }
        
        if (!Preconditions2.areEqual(northVelocity, pvt.northVelocity)) {
            return false;
        }
        
        if (!Preconditions2.areEqual(eastVelocity, pvt.eastVelocity)) {
            return false;
        }
        
        if (!Preconditions2.areEqual(downVelocity, pvt.downVelocity)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        // Seeds with the count times 31 (a count of 7 gives 217), folds north and east velocity in
        // through HashMath.combine with multiplier 31, then adds the down velocity's hash without
        // multiplying.
        int result = Integer.hashCode(satelliteCount) * 31;
        result = HashMath.combine(northVelocity, result, 31);
        result = HashMath.combine(eastVelocity, result, 31);
        result = result + Double.hashCode(downVelocity);
        return result;
    }
    
    @Override
    public String toString() {
        // Prints the count and the three velocities in constructor order under the short name Pvt.
        return "Pvt(" +
                "satelliteCount=" + satelliteCount +
                ", northVelocity=" + northVelocity +
                ", eastVelocity=" + eastVelocity +
                ", downVelocity=" + downVelocity +
                ')';
    }
    
}
