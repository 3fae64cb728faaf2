package camera.takephoto;

import android.util.Size;

import checks.Preconditions2;
import hashing.HashMath;
import matrix4.Matrix4;
import projection.Projection;

/**
 * Class for storing basic information about currently recording session
 *
 * @property latestFrame Information about the latest [ArSample] processed by this model
 * @property previewSize Size of the [ArSample]
 * @property defaultThreshold Value used to determine next image should be taken
 * @see Check to see what kind of analysis this model is used for
 */
public class FrameInfoHolder {

    /**
     * Class which stores required information about the current recording.
     *
     * Those information are extracted once program receives a [ArSample].
     *
     * @property timestamp Utc timestamp of when this frame was captured
     * @property transform Camera's position in 3d space
     * @property intrinsicMatrix Camera's matrix
     * @property exposureTime Duration of camera's exposure of the current recording
     * @property grainIntensity Intensity of noise in captured image
     * @property orientation Current device's orientation
     * @constructor Creates a FrameInfo
     */
    public final static class FrameInfo {
        public final double timestamp;
        public final Matrix4 transform;
        public final Projection intrinsicMatrix;
        public final double exposureTime;
        public final float grainIntensity;
        public final int orientation;

        public FrameInfo(double timestamp, Matrix4 transform, Projection intrinsicMatrix, double exposureTime, float grainIntensity, int orientation) {
            super();
            this.timestamp = timestamp;
            this.transform = transform;
            this.intrinsicMatrix = intrinsicMatrix;
            this.exposureTime = exposureTime;
            this.grainIntensity = grainIntensity;
            this.orientation = orientation;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof FrameInfoHolder.FrameInfo)) {
                return false;
            } else {
                FrameInfoHolder.FrameInfo other = (FrameInfoHolder.FrameInfo)o;
                // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which
                // keeps equals consistent with hashCode.
                if (Double.compare(this.timestamp, other.timestamp) != 0) {
                    return false;
                } else if (!Preconditions2.areEqual(this.transform, other.transform)) {
                    return false;
                } else if (!Preconditions2.areEqual(this.intrinsicMatrix, other.intrinsicMatrix)) {
                    return false;
                } else if (Double.compare(this.exposureTime, other.exposureTime) != 0) {
                    return false;
                } else if (Float.compare(this.grainIntensity, other.grainIntensity) != 0) {
                    return false;
                } else {
                    return this.orientation == other.orientation;
                }
            }
        }

        /**
         * Uses the same fields as equals, so equal frames hash alike. Unlike equals, this requires
         * transform and intrinsicMatrix to be non-null.
         */
        public int hashCode() {
            int result = Double.hashCode(this.timestamp);
            result = result * 31 + this.transform.hashCode();
            result = (result * 31 + this.intrinsicMatrix.hashCode()) * 31;
            result = HashMath.combine(this.exposureTime, result, 31);
            result = (result + Float.hashCode(this.grainIntensity)) * 31;
            return result + Integer.hashCode(this.orientation);
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("FrameInfo(time=").append(this.timestamp).append(", transform=").append(this.transform).append(", intrinsicMatrix=").append(this.intrinsicMatrix).append(", exposureTime=").append(this.exposureTime).append(", grainIntensity=").append(this.grainIntensity).append(", orientation=");
            return builder.append(this.orientation).append(')').toString();
        }
    }

    /**
     * Null until the first evaluate call, and the checks return early from update while it is
     * null.
     */
    public FrameInfoHolder.FrameInfo latestFrame;
    /**
     * Placeholder until the first sample overwrites it with the camera's image dimensions.
     */
    public Size previewSize = new Size(1920, 1080);
    public final float defaultThreshold;

    public FrameInfoHolder() {
        // In the overlap footprint this value cancels out, so any nonzero value yields the same
        // footprint.
        this.defaultThreshold = 5.0F;
    }
}
