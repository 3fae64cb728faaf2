package geometry;

import app.vector.Vec4;
import matrix4.Matrix4;

public final class RowWriter {
    /**
     * Writes value at index of row, then returns row nextRow of matrix4, so calls can be nested,
     * each writing into the row returned by the inner call.
     */
    public static Vec4 write(float value, Vec4 row, int index, Matrix4 matrix4, int nextRow) {
        row.set(index, value);
        return matrix4.rows.get(nextRow);
    }
}
