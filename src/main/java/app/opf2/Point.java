package app.opf2;

import androidx.appcompat.widget.w0_2;

import java.util.Arrays;

import ra.b_2;
import v1.w_2;

/**
 * Named point with optional coordinates. Both fields are public, mutable and nullable.
 */
public final class Point {
    @b_2("name")
    public String name;
    @b_2("coordinates")
    public Double[] coordinates;

    /**
     * Delegates with both fields null, giving a point whose hash is 0.
     */
    public Point() {
        this(null, null);
    }

    public Point(String name, Double[] coordinates) {
        this.name = name;
        this.coordinates = coordinates;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Point)) {
            return false;
        }
        Point pointOpfData = (Point)other;
        if (!w_2.a(name, pointOpfData.name)) {
            return false;
        }
        if (!w_2.a(coordinates, pointOpfData.coordinates)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The name hash is multiplied by 31 and the coordinates are hashed by content. Example: a
        // null name with null coordinates gives 0.
        int hashCode =
                (name == null ? 0 : name.hashCode()) * 31
                        + (coordinates == null ? 0 : Arrays.hashCode(coordinates));

        return hashCode;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PointOpfData(name=");
        sb.append(name);
        sb.append(", coordinates=");
        return w0_2.b(sb, Arrays.toString(coordinates), ')');
    }
}
