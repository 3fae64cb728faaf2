package coordinates;

/**
 * Coordinate transformation between the measured and the output CRS. Results are reported
 * asynchronously through {@link ResultListener}.
 */
public final class CoordinateTransformer {

    public interface ResultListener {
        /**
         * success is false when the transformation failed; transformedArray is then not to be used.
         */
        void onResult(boolean success, double[] transformedArray);
    }
}
