package arithmetic;

import app.math.MatrixUtils;
import matrix4.Matrix4;

public final class ElementSubtract {
    // minuend minus entry (row, column) of matrix4 times factor, as Matrix4.inverse's cofactors need.
    public static float multiplySubtract(Matrix4 matrix4, int row, int column, float factor, float minuend) {
        return minuend - MatrixUtils.getElement(matrix4, row, column) * factor;
    }
}
