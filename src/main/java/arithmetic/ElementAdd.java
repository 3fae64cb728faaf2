package arithmetic;

import app.math.MatrixUtils;
import matrix4.Matrix4;

public final class ElementAdd {
    // Entry (row, column) of matrix4 times factor, plus addend.
    public static float multiplyAdd(Matrix4 matrix4, int row, int column, float factor, float addend) {
        return MatrixUtils.getElement(matrix4, row, column) * factor + addend;
    }
}
