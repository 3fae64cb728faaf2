/*
 * Carries a list of photo records, a list of projections and an image size array for a report,
 * with field-wise equals, hashCode and toString.
 */
package report;

import projection.Projection;
import midedex.log.SessionLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

final public class ReportCamerasData {

    public ArrayList<SessionLog.PhotoRecord> cameraTransformMatrices;
    public ArrayList<Projection> cameraIntrinsicMatrixMatrices;

    public Integer[] imagesSize;

    public ReportCamerasData(ArrayList<SessionLog.PhotoRecord> cameraTransformMatrices, ArrayList<Projection> cameraIntrinsicMatrixMatrices, Integer[] imagesSize) {
        this.cameraTransformMatrices = cameraTransformMatrices;
        this.cameraIntrinsicMatrixMatrices = cameraIntrinsicMatrixMatrices;
        this.imagesSize = imagesSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReportCamerasData)) return false;

        ReportCamerasData that = (ReportCamerasData) o;

        // ArrayList equality compares elements in order, so both lists must match element by
        // element.
        if (!Objects.equals(cameraTransformMatrices, that.cameraTransformMatrices)) return false;
        if (!Objects.equals(cameraIntrinsicMatrixMatrices, that.cameraIntrinsicMatrixMatrices)) return false;
        // Arrays are compared by reference here, not element by element, unlike in hashCode.
        return Objects.equals(imagesSize, that.imagesSize);
    }

    @Override
    public int hashCode() {
        // Both lists must be non-null here, though equals tolerates null.
        int result = cameraTransformMatrices.hashCode();
        result = 31 * result + cameraIntrinsicMatrixMatrices.hashCode();
        result = 31 * result + Arrays.hashCode(imagesSize);
        return result;
    }

    @Override
    public String toString() {
        return "ReportCamerasData(" +
                "cameraTransformMatrices=" + cameraTransformMatrices + ", " +
                "cameraIntrinsicMatrixMatrices=" + cameraIntrinsicMatrixMatrices + ", " +
                "imagesSize=" + Arrays.toString(imagesSize) +
                ')';
    }
}
