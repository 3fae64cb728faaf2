package point;

/**
 * Difference of two IntPoints, in the same units.
 */
public final class PointDelta {
    public final Float x;
    public final Float y;

    public PointDelta(Number x, Number y) {
        this.x = x.floatValue();
        this.y = y.floatValue();
    }

    @Override
    public String toString() {
        return "PointDelta(" + x + ", " + y + ")";
    }
}
