/*
 * Bundles a photo record, its projection, an accuracy value with its level and an image size
 * array, compared field by field.
 */
package report;

import projection.Projection;
import midedex.log.SessionLog;
import app.viewport.CatchListBuilder;

import java.util.Arrays;
import java.util.Objects;

final public class ReportAccuracyData {

    public SessionLog.PhotoRecord cameraTransformMatrices;
    public Projection cameraIntrinsicMatrixMatrices;
    /**
     * May be null; equals and hashCode both allow it.
     */
    public Float accuracy;
    public CatchListBuilder.AccuracyLevel accuracyType;

    /**
     * Objects.equals compares arrays by reference, so two instances holding separate arrays with
     * the same sizes are not equal.
     */
    public Integer[] imagesSize;

    public ReportAccuracyData(SessionLog.PhotoRecord cameraTransformMatrices, Projection cameraIntrinsicMatrixMatrices, Float accuracy, CatchListBuilder.AccuracyLevel accuracyType, Integer[] imagesSize) {
        this.cameraTransformMatrices = cameraTransformMatrices;
        this.cameraIntrinsicMatrixMatrices = cameraIntrinsicMatrixMatrices;
        this.accuracy = accuracy;
        this.accuracyType = accuracyType;
        this.imagesSize = imagesSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReportAccuracyData)) return false;

        ReportAccuracyData that = (ReportAccuracyData) o;

        if (!Objects.equals(cameraTransformMatrices, that.cameraTransformMatrices)) return false;
        if (!Objects.equals(cameraIntrinsicMatrixMatrices, that.cameraIntrinsicMatrixMatrices)) return false;
        if (!Objects.equals(accuracy, that.accuracy)) return false;
        // Enum constants are compared by identity.
        if (accuracyType != that.accuracyType) return false;
        return Objects.equals(imagesSize, that.imagesSize);
    }

    @Override
    public int hashCode() {
        // Calls hashCode directly on the record, the projection and accuracyType, so those must be
        // non-null here even though equals accepts null.
        int result = cameraTransformMatrices.hashCode();
        result = 31 * result + cameraIntrinsicMatrixMatrices.hashCode();
        result = 31 * result + (accuracy == null ? 0 : accuracy.hashCode());
        result = 31 * result + accuracyType.hashCode();
        // Arrays.hashCode hashes element by element and gives 0 for a null array.
        result = 31 * result + Arrays.hashCode(imagesSize);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements rather than the array identity.
        return "ReportAccuracyData(" +
                "cameraTransformMatrices=" + cameraTransformMatrices + ", " +
                "cameraIntrinsicMatrixMatrices=" + cameraIntrinsicMatrixMatrices + ", " +
                "accuracy=" + accuracy + ", " +
                "accuracyType=" + accuracyType + ", " +
                "imagesSize=" + Arrays.toString(imagesSize) +
                ')';
    }


}
