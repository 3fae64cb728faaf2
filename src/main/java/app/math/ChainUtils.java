/*
 * Small helpers for chained writes and string building. setAndGetColumn writes into one vector,
 * then returns a row of matrix4, so nested calls can fill a matrix. joinStrings returns everything
 * sb already held plus the four strings.
 */
package app.math;

import matrix4.Matrix4;
import app.vector.Vec4;

public final class ChainUtils {
    public static Vec4 setAndGetColumn(float value, Vec4 vec4, int index, Matrix4 matrix4, int rowIndex) {
        vec4.set(index, value);
        return matrix4.rows.get(rowIndex);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String joinStrings(StringBuilder sb, String first, String second, String third, String fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        return sb.toString();
    }
}
