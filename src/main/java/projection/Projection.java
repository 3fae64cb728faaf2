package projection;

import java.nio.FloatBuffer;

import app.geometry.FloatVector3;

import matrix3.Matrix3;

/**
 * Camera intrinsic matrix (3x3, row by row): focal lengths on the diagonal, principal point in
 * column 2.
 */
public class Projection extends Matrix3 {

    // The identity.
    public Projection() {
        super();
    }

    public Projection(float[] values) {
        super(values);
    }

    // This matrix times v, with v as a column vector.
    public FloatVector3 project(FloatVector3 v) {
        float x = v.x, y = v.y, z = v.z;
        return new FloatVector3(
                get(0, 0) * x + get(0, 1) * y + get(0, 2) * z,
                get(1, 0) * x + get(1, 1) * y + get(1, 2) * z,
                get(2, 0) * x + get(2, 1) * y + get(2, 2) * z);
    }

    public FloatVector3 applyTo(FloatVector3 v) {
        return project(v);
    }

    // The transpose, as a new matrix: entry (r, c) becomes entry (c, r).
    public Projection transpose() {
        float[] t = new float[9];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                t[c * 3 + r] = values[r * 3 + c];
            }
        }
        return new Projection(t);
    }

    // A new matrix with the same nine entries.
    public Projection copy() {
        return new Projection(values.clone());
    }

    // A plain Matrix3 copy of the nine entries.
    public Matrix3 toMatrix3() {
        return new Matrix3(values.clone());
    }

    /**
     * Writes column by column into indices 0 to 8, the order OpenGL and PointTracker read a 3x3
     * matrix in (as Matrix4.writeTo does for 4x4). toMatrix3().writeTo gives the rows instead.
     */
    @Override
    public FloatBuffer writeTo(FloatBuffer buffer) {
        for (int column = 0; column < 3; column++) {
            for (int row = 0; row < 3; row++) {
                buffer.put(column * 3 + row, get(row, column));
            }
        }
        return buffer;
    }

    /**
     * The inverse matrix, which maps pixels (x, y, 1) back to camera rays, as
     * PointTracker.unprojectToScene needs. A singular matrix gives infinite or NaN entries.
     */
    public Projection inverse() {
        float a = get(0, 0), b = get(0, 1), c = get(0, 2);
        float d = get(1, 0), e = get(1, 1), f = get(1, 2);
        float g = get(2, 0), h = get(2, 1), i = get(2, 2);
        float det = a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g);
        return new Projection(new float[]{
                (e * i - f * h) / det, (c * h - b * i) / det, (b * f - c * e) / det,
                (f * g - d * i) / det, (a * i - c * g) / det, (c * d - a * f) / det,
                (d * h - e * g) / det, (b * g - a * h) / det, (a * e - b * d) / det});
    }

    /**
     * The intrinsic matrix taken into other camera axes: intrinsics times axes. With bit 1 of
     * defaults set, axes is the flip from image axes (x right, y down, looking along +z) to the
     * OpenGL camera axes of the AR poses (y up, looking along -z): diag(1, -1, -1).
     */
    public static Projection converted(Projection intrinsics, Matrix3 axes, int defaults) {
        if ((defaults & 1) != 0) {
            axes = new Matrix3(new float[]{1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, -1f});
        }
        float[] product = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float sum = 0f;
                for (int k = 0; k < 3; k++) {
                    sum += intrinsics.get(row, k) * axes.get(k, column);
                }
                product[row * 3 + column] = sum;
            }
        }
        return new Projection(product);
    }

    /**
     * The matrix that maps pixels (x, y, 1) to normalized camera coordinates, i.e. the inverse of
     * the intrinsic matrix, as CamerasSquareNode.projectPoint needs. The entries are copied into
     * result, or, with bit 1 of defaults set, into a new matrix.
     */
    public static Projection normalized(Projection intrinsics, Projection result, int defaults) {
        if ((defaults & 1) != 0) {
            result = new Projection();
        }
        Projection inverse = intrinsics.inverse();
        System.arraycopy(inverse.values, 0, result.values, 0, 9);
        return result;
    }
}
