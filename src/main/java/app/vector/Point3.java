/*
 * Holds the four numeric components of a homogeneous point and gives it value semantics. get reads
 * a component by index. equals, hashCode and toString all use x, y, z and w in that order. The
 * Objects helpers let any component be null. Subclasses such as Vec4 write the public fields
 * directly.
 */
package app.vector;

import java.util.Objects;

/**
 * Homogeneous point: x, y and z with the w that a perspective divide uses. Components are public
 * and mutable.
 */
public class Point3<T extends Number> {
    public T x;
    public T y;
    public T z;
    public T w;

    public Point3(T x, T y, T z, T w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    // Component by index: 0 = x, 1 = y, 2 = z, 3 = w.
    public T get(int i) {
        // Any index outside 0 to 3, for example 4 or -1, throws rather than returning null.
        switch (i) {
            case 0:
                return x;
            case 1:
                return y;
            case 2:
                return z;
            case 3:
                return w;
            default:
                throw new IndexOutOfBoundsException("index " + i);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Erasure lets a Point3 of any type argument pass this check. A Float 1 and an Integer 1
        // still differ, because the boxed equals methods compare types.
        if (!(o instanceof Point3)) {
            return false;
        }
        Point3<?> other = (Point3<?>) o;
        return Objects.equals(x, other.x) && Objects.equals(y, other.y)
                && Objects.equals(z, other.z) && Objects.equals(w, other.w);
    }

    @Override
    public int hashCode() {
        // A null component adds 0 to the fold.
        return ((Objects.hashCode(x) * 31 + Objects.hashCode(y)) * 31 + Objects.hashCode(z)) * 31 + Objects.hashCode(w);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ", " + w + ")";
    }
}
