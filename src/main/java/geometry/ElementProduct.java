package geometry;

import app.math.MatrixUtils;
import matrix4.Matrix4;

public final class ElementProduct {
    // Entry (row, column) of matrix4 times factor.
    public static float multiply(Matrix4 matrix4, int row, int column, float factor) {
        return MatrixUtils.getElement(matrix4, row, column) * factor;
    }
}
