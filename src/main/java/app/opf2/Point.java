/*
 * Gson-mapped named point with a coordinate array; both may be null, and the no-argument
 * constructor leaves them so.
 */
package app.opf2;


import java.util.Arrays;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class Point {
    @SerializedName("name")
    public String name;
    @SerializedName("coordinates")
    public Double[] coordinates;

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
        if (!Intrinsics.areEqual(name, pointOpfData.name)) {
            return false;
        }
        // Arrays compare by identity, so two points with separate but equal coordinate arrays are
        // not equal.
        if (!Intrinsics.areEqual(coordinates, pointOpfData.coordinates)) {
            return false;
        }
        return true;
    }

    /**
     * Example: name null and coordinates {1.0} give 0 × 31 + (31 + Double.hashCode(1.0)) = 31 +
     * 1072693248 = 1072693279.
     */
    public int hashCode() {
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
        // Arrays.toString prints the values, or "null" for a null array.
        return sb.append(Arrays.toString(coordinates)).append(')').toString();
    }
}
