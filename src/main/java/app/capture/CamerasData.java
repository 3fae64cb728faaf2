/*
 * Holds a capture's photo records, projections and size values as three lists, and compares and
 * hashes them as one value over all three.
 */
package app.capture;

import midedex.log.SessionLog;

import projection.Projection;

import java.util.List;

import checks.Preconditions2;

public final class CamerasData {
    
    public final List<SessionLog.PhotoRecord> transform;
    
    public final List<Projection> intrinsics;
    
    public final List<Integer> size;
    
    public CamerasData(
        List<? extends SessionLog.PhotoRecord> transform,
        List<Projection> intrinsics,
        List<Integer> size) {
        
        // The unchecked cast does not copy anything. The field refers to the caller's list, so
        // later changes to that list are visible here.
        this.transform = (List<SessionLog.PhotoRecord>) transform;
        this.intrinsics = intrinsics;
        this.size = size;
    }
    
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (!(o instanceof CamerasData)) return false;

        CamerasData other = (CamerasData) o;

        if (!Preconditions2.equal(this.transform, other.transform)) return false;

        if (!Preconditions2.equal(this.intrinsics, other.intrinsics)) return false;

        if (!Preconditions2.equal(this.size, other.size)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Each list's hashCode is called directly, so all three fields must be non-null whenever
        // this object is hashed.
        hash = 31 * hash + this.transform.hashCode();
        hash = 31 * hash + this.intrinsics.hashCode();
        hash = 31 * hash + this.size.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "CamerasData" + "(transform="

                + transform + ", " + "intrinsics=" + intrinsics + ", " + "size=" + size +

                ')';
    }
}
