package arithmetic;

import app.math.MatrixUtils;
import matrix4.Matrix4;

public final class ElementSubtract {
    // Entry (row, column) of matrix4 times factor, minus subtrahend.
    public static float multiplySubtract(Matrix4 matrix4, int row, int column, float factor, float subtrahend) {
        return MatrixUtils.getElement(matrix4, row, column) * factor - subtrahend;
    }
}
