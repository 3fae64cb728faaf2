/*
 * Pairs a centre position with a distance, compared by value.
 */
package report;

import app.geometry.FloatVector3;

import java.util.Objects;

public final class ReportCameraPositionData {
    public FloatVector3 centerPosition;
    public float distance;

    public ReportCameraPositionData(FloatVector3 centerPosition, float distance){
        this.centerPosition = centerPosition;
        this.distance = distance;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReportCameraPositionData)) return false;

        ReportCameraPositionData that = (ReportCameraPositionData) o;

        if (!Objects.equals(centerPosition, that.centerPosition)) return false;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // Float.hashCode.
        return Float.compare(that.distance, distance) == 0;
    }

    @Override
    public int hashCode() {
        // Needs a non-null centerPosition, whereas equals accepts null.
        int result = centerPosition.hashCode();
        result = 31 * result + Float.hashCode(distance);
        return result;
    }

    @Override
    public String toString() {
        return "ReportCameraPositionData(" +
                "centerPosition=" + centerPosition + ", " +
                "distance=" + distance +
                ')';
    }

}
