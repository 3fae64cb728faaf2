/*
 * An immutable pair of float coordinates with value equality.
 */
package app.format;

public final class Vector2f {
    public final float x;
    public final float y;
    public Vector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Vector2f)) return false;

        Vector2f that = (Vector2f) other;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which keeps
        // equals consistent with Float.hashCode below.
        if (Float.compare(x, that.x) != 0) return false;
        return Float.compare(y, that.y) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(x);
        result = 31 * result + Float.hashCode(y);
        return result;
    }

    @Override
    public String toString() {
        return "Vector2f(" +
                "x=" + x +
                ", y=" + y +
                ')';
    }
}
