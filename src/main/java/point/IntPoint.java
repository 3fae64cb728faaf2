/*
 * Holds a 2D point as two boxed Float components converted from any Number; plus (and its alias
 * add), divide and delta each return a new object and leave this one unchanged.
 */
package point;

import java.util.Objects;

/**
 * A screen position (pixels) or a 2D step between positions. Components are public and mutable.
 */
public final class IntPoint {
    public Float x;
    public Float y;

    public IntPoint() {
        this(0.0f, 0.0f);
    }

    /**
     * Each argument goes through floatValue, so an Integer 3 is stored as 3.0f; a null argument
     * throws NullPointerException.
     */
    public IntPoint(Number x, Number y) {
        this.x = x.floatValue();
        this.y = y.floatValue();
    }

    // Component by index: 0 = x, 1 = y.
    public Float get(int i) {
        if (i == 0) {
            return x;
        } else if (i == 1) {
            return y;
        }
        throw new IndexOutOfBoundsException("index " + i);
    }

    public IntPoint plus(IntPoint other) {
        return new IntPoint(x + other.x, y + other.y);
    }

    public IntPoint add(IntPoint other) {
        return plus(other);
    }

    /**
     * A zero divisor gives no exception but infinite or NaN components, e.g. (2, 0) / 0 is
     * (Infinity, NaN).
     */
    public IntPoint divide(Number divisor) {
        float d = divisor.floatValue();
        return new IntPoint(x / d, y / d);
    }

    // This point minus other.
    public PointDelta delta(IntPoint other) {
        return new PointDelta(x - other.x, y - other.y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntPoint)) {
            return false;
        }
        IntPoint other = (IntPoint) o;
        // Float.equals compares bit patterns, so NaN equals NaN but 0.0f differs from -0.0f.
        return Objects.equals(x, other.x) && Objects.equals(y, other.y);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(x) * 31 + Objects.hashCode(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
