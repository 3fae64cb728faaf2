package app.sums;

/**
 * Fused steps of the matrix and vector arithmetic in app.math.Geometry.
 */
public final class SumOps {

    private SumOps() {
    }

    /** a * b + c, in float. */
    public static float multiplyAdd(Number a, float b, float c) {
        return a.floatValue() * b + c;
    }
}
