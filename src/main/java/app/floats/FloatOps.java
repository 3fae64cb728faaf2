package app.floats;

/**
 * Fused steps of the cross products in app.math.Geometry.
 */
public final class FloatOps {

    private FloatOps() {
    }

    /** a * b - c, in float. */
    public static float multiplySubtract(Number a, float b, float c) {
        return a.floatValue() * b - c;
    }
}
