package matrix3;

import app.vector.Vec4;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.BaseMatrix;

/**
 * 3x3 float matrix. Entries are kept row by row; rows and columns are live views on them, so a
 * write through either one changes this matrix.
 */
public class Matrix3 extends BaseMatrix {

    /**
     * Three entries of the matrix: a row (step 1) or a column (step 3).
     */
    public static final class Line {
        public final float[] values;
        public final int start;
        public final int step;

        public Line(float[] values, int start, int step) {
            this.values = values;
            this.start = start;
            this.step = step;
        }

        public Float get(int i) {
            return values[index(i)];
        }

        public void setValue(int i, float value) {
            values[index(i)] = value;
        }

        private int index(int i) {
            if (i < 0 || i > 2) {
                throw new IndexOutOfBoundsException("index " + i);
            }
            return start + i * step;
        }

        @Override
        public String toString() {
            return "(" + get(0) + ", " + get(1) + ", " + get(2) + ")";
        }
    }

    public final float[] values;
    public final List<Line> rows;
    public final List<Line> columns;

    // The identity.
    public Matrix3() {
        this(new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f});
    }

    // Nine values row by row: indices 0 to 2 are row 0.
    public Matrix3(float[] values) {
        this(values, rowsOf(values));
    }

    private Matrix3(float[] values, List<Line> rows) {
        super(rows);
        if (values.length != 9) {
            throw new IllegalArgumentException("9 values expected, got " + values.length);
        }
        this.values = values;
        this.rows = rows;
        this.columns = new ArrayList<>(Arrays.asList(new Line(values, 0, 3), new Line(values, 1, 3), new Line(values, 2, 3)));
    }

    private static List<Line> rowsOf(float[] values) {
        return new ArrayList<>(Arrays.asList(new Line(values, 0, 1), new Line(values, 3, 1), new Line(values, 6, 1)));
    }

    @Override
    public Float get(int row, int column) {
        return rows.get(row).get(column);
    }

    public void set(int row, int column, float value) {
        rows.get(row).setValue(column, value);
    }

    /**
     * Writes row by row into indices 0 to 8 with absolute puts, so the buffer position does not
     * move.
     */
    public FloatBuffer writeTo(FloatBuffer buffer) {
        for (int i = 0; i < 9; i++) {
            buffer.put(i, values[i]);
        }
        return buffer;
    }

    /**
     * Unit quaternion (x, y, z, w) of this rotation matrix. Only meaningful for a rotation.
     */
    public Vec4 toQuaternion() {
        float m00 = get(0, 0), m01 = get(0, 1), m02 = get(0, 2);
        float m10 = get(1, 0), m11 = get(1, 1), m12 = get(1, 2);
        float m20 = get(2, 0), m21 = get(2, 1), m22 = get(2, 2);
        float trace = m00 + m11 + m22;
        float x, y, z, w;
        if (trace > 0f) {
            float s = (float) Math.sqrt(trace + 1f) * 2f;
            w = 0.25f * s;
            x = (m21 - m12) / s;
            y = (m02 - m20) / s;
            z = (m10 - m01) / s;
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1f + m00 - m11 - m22) * 2f;
            w = (m21 - m12) / s;
            x = 0.25f * s;
            y = (m01 + m10) / s;
            z = (m02 + m20) / s;
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1f + m11 - m00 - m22) * 2f;
            w = (m02 - m20) / s;
            x = (m01 + m10) / s;
            y = 0.25f * s;
            z = (m12 + m21) / s;
        } else {
            float s = (float) Math.sqrt(1f + m22 - m00 - m11) * 2f;
            w = (m10 - m01) / s;
            x = (m02 + m20) / s;
            y = (m12 + m21) / s;
            z = 0.25f * s;
        }
        return new Vec4(x, y, z, w);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Matrix3 && Arrays.equals(values, ((Matrix3) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
