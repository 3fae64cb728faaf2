/*
 * getElement reads rows.get(row).get(column). appendFormatted appends the formatted text and
 * suffix to sb and returns its whole content, including any earlier text.
 */
package app.math;

import matrix4.Matrix4;

public final class MatrixUtils {
    public static float getElement(Matrix4 matrix4, int row, int column) {
        return matrix4.rows.get(row).get(column);
    }

    public static String appendFormatted(String format, Object[] args, StringBuilder sb, String suffix) {
        sb.append(String.format(format, args));
        sb.append(suffix);
        return sb.toString();
    }
}
