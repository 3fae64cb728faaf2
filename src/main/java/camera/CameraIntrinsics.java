/*
 * A value type for one image's intrinsics, kept in four arrays. equals, hashCode and toString go
 * through java.util.Arrays, so they compare, hash and print the array contents rather than the
 * array references. The constructor stores the arrays it is given, so a caller who later changes
 * one also changes this object's equality and hash code.
 */
package camera;

import java.util.Arrays;

/**
 * Intrinsics of one camera image, in pixels: focal length (fx, fy), principal point (cx, cy),
 * image size (width, height) and lens distortion coefficients.
 */
public final class CameraIntrinsics {
    public final float[] focalLength;
    public final float[] principalPoint;
    public final int[] imageSize;
    public final float[] distortion;

    public CameraIntrinsics(float[] focalLength, float[] principalPoint, int[] imageSize, float[] distortion) {
        this.focalLength = focalLength;
        this.principalPoint = principalPoint;
        this.imageSize = imageSize;
        this.distortion = distortion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CameraIntrinsics)) {
            return false;
        }
        CameraIntrinsics other = (CameraIntrinsics) o;
        // Instances built from separate arrays with the same contents are equal. A null array
        // matches only another null array.
        return Arrays.equals(focalLength, other.focalLength) && Arrays.equals(principalPoint, other.principalPoint)
                && Arrays.equals(imageSize, other.imageSize) && Arrays.equals(distortion, other.distortion);
    }

    @Override
    public int hashCode() {
        // Each field is folded with 31 in declaration order, and a null array contributes 0.
        int result = Arrays.hashCode(focalLength);
        result = result * 31 + Arrays.hashCode(principalPoint);
        result = result * 31 + Arrays.hashCode(imageSize);
        return result * 31 + Arrays.hashCode(distortion);
    }

    @Override
    public String toString() {
        return "CameraIntrinsics(focalLength=" + Arrays.toString(focalLength) + ", principalPoint="
                + Arrays.toString(principalPoint) + ", imageSize=" + Arrays.toString(imageSize)
                + ", distortion=" + Arrays.toString(distortion) + ")";
    }
}
