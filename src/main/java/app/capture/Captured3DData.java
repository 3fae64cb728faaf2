/*
 * Bundles one capture's depth-point parameters, camera data and accuracy entries into an immutable
 * value. equals compares the three fields in order and stops at the first mismatch, and hashCode
 * mixes them with the factor 31.
 */
package app.capture;

import report.ReportAccuracyData;

import java.util.List;

import checks.Preconditions2;

import app.depth.DepthPointsParameters;

public final class Captured3DData {

    public final DepthPointsParameters depthPointParameters;

    public final CamerasData camerasData;

    public final List<ReportAccuracyData> accuracyData;

    /**
     * Arguments are stored as given, with no null checks and no copies, so any of the three fields
     * may be null.
     */
    public Captured3DData(DepthPointsParameters depthPointParameters, CamerasData camerasData, List<ReportAccuracyData> accuracyData) {
        this.depthPointParameters = depthPointParameters;
        this.camerasData = camerasData;
        this.accuracyData = accuracyData;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;

        if (!(obj instanceof Captured3DData)) return false;

        Captured3DData other = (Captured3DData) obj;

        if (!Preconditions2.equal(depthPointParameters, other.depthPointParameters)) return false;

        if (!Preconditions2.equal(camerasData, other.camerasData)) return false;

        if (!Preconditions2.equal(accuracyData, other.accuracyData)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null field contributes 0, so an object whose three fields are all null hashes to 0.
        hash = 31 * hash + (depthPointParameters == null ? 0 : depthPointParameters.hashCode());
        hash = 31 * hash + (camerasData == null ? 0 : camerasData.hashCode());
        hash = 31 * hash + (accuracyData == null ? 0 : accuracyData.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "Captured3DData" + "(depthPointParameters="

                + depthPointParameters + ", " + "camerasData=" + camerasData + ", " + "accuracyData=" + accuracyData +

                ')';
    }

}
