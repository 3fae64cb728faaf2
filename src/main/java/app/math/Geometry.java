/*
 * Float geometry helpers reached through the single shared INSTANCE. They cover distances between
 * points, degree conversion, norms, and building or widening matrices, including a view matrix and
 * an axis-angle rotation. lookAt and rotateAroundAxis normalize their direction inputs with
 * inverseSqrt on INSTANCE and assemble their results through FloatOps, SumOps and ChainUtils. Each
 * of these two writes its output into a newly created Matrix4, and no method keeps state between
 * calls.
 */
package app.math;

import checks.Preconditions2;
import app.floats.FloatOps;
import app.geometry.FloatVector3;
import matrix3.Matrix3;
import matrix4.Matrix4;
import util.CoordinateUtils;
import point.IntPoint;
import app.sums.SumOps;
import app.vector.Vec4;

public final class Geometry {

    /**
     * Created once in the static block; lookAt and rotateAroundAxis call inverseSqrt through it
     * rather than through this.
     */
    public static final Geometry INSTANCE;

    static {
        INSTANCE = new Geometry();
        CoordinateUtils.toFloat(3.141592653589793d);
    }

    /**
     * Euclidean distance over x and y. The differences and squares are computed in float and only
     * the root is taken in double; for example, (0,0) and (3,4) give 5.
     */
    public float distance2D(IntPoint a, IntPoint b) {
        Preconditions2.checkArgumentNotNull(a, "a");
        Preconditions2.checkArgumentNotNull(b, "b");
        return CoordinateUtils.toFloat(Math.sqrt(CoordinateUtils.toDouble(((a.x.floatValue() - b.x.floatValue()) * (a.x.floatValue() - b.x.floatValue())) + ((a.y.floatValue() - b.y.floatValue()) * (a.y.floatValue() - b.y.floatValue())))));
    }

    /**
     * Same as distance2D with the z difference added; for example, (1,2,2) against the origin
     * gives sqrt(9) = 3.
     */
    public float distance3D(FloatVector3 a, FloatVector3 b) {
        Preconditions2.checkArgumentNotNull(a, "a");
        Preconditions2.checkArgumentNotNull(b, "b");
        return CoordinateUtils.toFloat(Math.sqrt(CoordinateUtils.toDouble((a.z.floatValue() - b.z.floatValue()) * (a.z.floatValue() - b.z.floatValue()) 
                    + (((a.x.floatValue() - b.x.floatValue()) * (a.x.floatValue() - b.x.floatValue())) 
                    + ((a.y.floatValue() - b.y.floatValue()) * (a.y.floatValue() - b.y.floatValue()))))));
    }

    /**
     * Keeps getFloat(i, j) for i and j below 3 and fills every other slot with 0, except the last
     * argument, which is 1. Anything the source holds at index 3 is therefore dropped.
     */
    public Matrix4 padToMatrix4(Matrix4 matrix4) {
        return new Matrix4(matrix4.getFloat(0, 0), matrix4.getFloat(0, 1), matrix4.getFloat(0, 2), Float.valueOf(0.0f), matrix4.getFloat(1, 0), matrix4.getFloat(1, 1), matrix4.getFloat(1, 2), Float.valueOf(0.0f), matrix4.getFloat(2, 0), matrix4.getFloat(2, 1), matrix4.getFloat(2, 2), Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(1.0f));
    }

    /**
     * 4 gives 0.5, 0 gives positive infinity and a negative f gives NaN; the infinity and NaN
     * cases spread into lookAt and rotateAroundAxis when a direction has zero length.
     */
    public float inverseSqrt(float f) {
        return 1.0f / (float) Math.sqrt(f);
    }

    /**
     * Square root of the sum of squares of every entry in values, accumulated in float; entries 3
     * and 4 with all others 0 give 5.
     */
    public float length(Matrix3 matrix3) {
        float sum = 0f;
        for (float value : matrix3.values) {
            sum += value * value;
        }
        return (float) Math.sqrt(sum);
    }

    // Builds a view matrix looking from eye towards center with the given up direction.
    public Matrix4 lookAt(FloatVector3 eye, FloatVector3 center, FloatVector3 up) {
        Matrix4 matrix4 = new Matrix4();
        float dx = center.x.floatValue() - eye.x.floatValue();
        float dy = center.y.floatValue() - eye.y.floatValue();
        float dz = center.z.floatValue() - eye.z.floatValue();
        Geometry geometry = INSTANCE;
        // forward is the unit vector from eye to center. If eye equals center the squared length
        // is 0, inverseSqrt returns infinity, and 0 times infinity makes every forward component
        // NaN.
        float inverseLength = geometry.inverseSqrt(dz * dz + (dy * dy + dx * dx));
        float forwardX = dx * inverseLength;
        float forwardY = dy * inverseLength;
        float forwardZ = dz * inverseLength;
        float upZForwardY = up.z.floatValue() * forwardY;
        // The three cross terms of up and forward come from FloatOps.multiplySubtract. If all
        // three are 0, the inverse length below is infinite and side becomes NaN.
        float crossX = FloatOps.multiplySubtract(up.y, forwardZ, upZForwardY);
        float upXForwardZ = up.x.floatValue() * forwardZ;
        float crossY = FloatOps.multiplySubtract(up.z, forwardX, upXForwardZ);
        float upYForwardX = up.y.floatValue() * forwardX;
        float crossZ = FloatOps.multiplySubtract(up.x, forwardY, upYForwardX);
        float inverseCrossLength = geometry.inverseSqrt(crossZ * crossZ + (crossY * crossY + crossX * crossX));
        float sideX = crossX * inverseCrossLength;
        float sideY = crossY * inverseCrossLength;
        float sideZ = crossZ * inverseCrossLength;
        // cameraUp is side × forward written out in full; it is not normalized again.
        float cameraUpX = sideY * forwardZ - forwardY * sideZ;
        float cameraUpY = sideZ * forwardX - forwardZ * sideX;
        float cameraUpZ = sideX * forwardY - forwardX * sideY;
        // Runs before the basis is written so that it cannot overwrite those entries; row 3 index
        // 3 is never written below and keeps what this call leaves there.
        matrix4.setDiagonal(1.0F);
        // Each nested call writes one value into the row that the inner call returned and yields
        // the next row. side lands at index 0 of rows 0, 1, 2, cameraUp at index 1, and negated
        // forward at index 2. The outermost call returns row 3, so changing any rowIndex argument
        // scatters the basis.
        Vec4 lastRow = ChainUtils.setAndGetColumn(-forwardZ,
                ChainUtils.setAndGetColumn(-forwardY,
                ChainUtils.setAndGetColumn(-forwardX,
                ChainUtils.setAndGetColumn(cameraUpZ,
                ChainUtils.setAndGetColumn(cameraUpY,
                ChainUtils.setAndGetColumn(cameraUpX, ChainUtils.setAndGetColumn(sideZ, ChainUtils.setAndGetColumn(sideY, ChainUtils.setAndGetColumn(sideX, matrix4.getRow(0), 0, matrix4, 1), 0, matrix4, 2), 0, matrix4, 0), 1, matrix4, 1), 1,
                matrix4, 2), 1, matrix4, 0), 2, matrix4, 1), 2, matrix4, 2), 2, matrix4, 3);
        // Row 3 receives the eye expressed in the new basis. Index 0 is the negated eye·side
        // combination built with SumOps.multiplyAdd, index 1 the same with cameraUp, and each
        // setAndGetColumn here returns row 3 again.
        float eyeSideX = eye.x.floatValue() * sideX;
        float eyeSideXY = SumOps.multiplyAdd(eye.y, sideY, eyeSideX);
        Vec4 lastRowAfterX = ChainUtils.setAndGetColumn(-SumOps.multiplyAdd(eye.z, sideZ, eyeSideXY), lastRow, 0, matrix4, 3);
        float eyeUpX = eye.x.floatValue() * cameraUpX;
        float eyeUpXY = SumOps.multiplyAdd(eye.y, cameraUpY, eyeUpX);
        Vec4 lastRowAfterY = ChainUtils.setAndGetColumn(-SumOps.multiplyAdd(eye.z, cameraUpZ, eyeUpXY), lastRowAfterX, 1, matrix4, 3);
        float eyeForwardX = eye.x.floatValue() * forwardX;
        float eyeForwardXY = SumOps.multiplyAdd(eye.y, forwardY, eyeForwardX);
        // Index 2 is not negated because column 2 already holds negated forward. For example, eye
        // (0,0,5) looking at the origin has forward (0,0,−1) and stores 5·−1 = −5.
        lastRowAfterY.set(2, eye.z.floatValue() * forwardZ + eyeForwardXY);
        return matrix4;
    }

    /**
     * Writes in place, with mRC going to set(R, C, ...), and returns the same matrix3 so the call
     * can be chained.
     */
    public Matrix3 setMatrix3(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22, Matrix3 matrix3) {
        matrix3.set(0, 0, m00); matrix3.set(0, 1, m01); matrix3.set(0, 2, m02);
        matrix3.set(1, 0, m10); matrix3.set(1, 1, m11); matrix3.set(1, 2, m12);
        matrix3.set(2, 0, m20); matrix3.set(2, 1, m21); matrix3.set(2, 2, m22);
        return matrix3;
    }

    /**
     * 180 gives about 3.1415927; the conversion runs in double and is narrowed back to float.
     */
    public float degreesToRadians(float f) {
        return CoordinateUtils.toFloat(Math.toRadians(CoordinateUtils.toDouble(f)));
    }

    /**
     * angle is in radians because it goes straight to Math.cos and Math.sin. The axis need not be
     * unit length: (0,0,2) is scaled to (0,0,1), while a zero axis makes inverseLength infinite
     * and the result NaN.
     */
    public Matrix4 rotateAroundAxis(Matrix4 matrix4, float angle, FloatVector3 axis) {
        Matrix4 rotated = new Matrix4();
        float axisX = axis.x.floatValue();
        float axisY = axis.y.floatValue();
        float axisZ = axis.z.floatValue();
        Geometry geometry = INSTANCE;
        float cos = CoordinateUtils.toFloat(Math.cos(CoordinateUtils.toDouble(angle)));
        float sin = CoordinateUtils.toFloat(Math.sin(CoordinateUtils.toDouble(angle)));
        float inverseLength = geometry.inverseSqrt(axisZ * axisZ + (axisY * axisY + axisX * axisX));
        float unitX = axisX * inverseLength;
        float unitY = axisY * inverseLength;
        float unitZ = inverseLength * axisZ;
        float oneMinusCos = 1.0f - cos;
        float scaledX = oneMinusCos * unitX;
        float scaledY = oneMinusCos * unitY;
        float scaledZ = oneMinusCos * unitZ;
        // r is the axis-angle rotation: (1 − cos) times the product of unit components, plus cos
        // on the diagonal and ±sin times the remaining unit component off it. An angle of 0 gives
        // cos 1 and sin 0, so r is the identity.
        float r00 = scaledX * unitX + cos;
        float sinZ = sin * unitZ;
        float r01 = scaledX * unitY + sinZ;
        float sinY = sin * unitY;
        float r02 = scaledX * unitZ - sinY;
        float r10 = scaledY * unitX - sinZ;
        float r11 = scaledY * unitY + cos;
        float sinX = sin * unitX;
        float r12 = scaledY * unitZ + sinX;
        float r20 = unitX * scaledZ + sinY;
        float r21 = unitY * scaledZ - sinX;
        float r22 = scaledZ * unitZ + cos;
        // Each result row i combines input rows 0 to 2, component by component, weighted by
        // r[i][0], r[i][1] and r[i][2] through SumOps.multiplyAdd.
        float row0XPart = matrix4.getRow(0).x.floatValue() * r00;
        float row0XSum = SumOps.multiplyAdd(matrix4.getRow(1).x, r01, row0XPart);
        float row0X = SumOps.multiplyAdd(matrix4.getRow(2).x, r02, row0XSum);
        float row0YPart = matrix4.getRow(0).y.floatValue() * r00;
        float row0YSum = SumOps.multiplyAdd(matrix4.getRow(1).y, r01, row0YPart);
        float row0Y = SumOps.multiplyAdd(matrix4.getRow(2).y, r02, row0YSum);
        float row0ZPart = matrix4.getRow(0).z.floatValue() * r00;
        float row0ZSum = SumOps.multiplyAdd(matrix4.getRow(1).z, r01, row0ZPart);
        float row0Z = SumOps.multiplyAdd(matrix4.getRow(2).z, r02, row0ZSum);
        float row0WPart = matrix4.getRow(0).w.floatValue() * r00;
        float row0WSum = SumOps.multiplyAdd(matrix4.getRow(1).w, r01, row0WPart);
        float row0W = SumOps.multiplyAdd(matrix4.getRow(2).w, r02, row0WSum);
        float row1XPart = matrix4.getRow(0).x.floatValue() * r10;
        float row1XSum = SumOps.multiplyAdd(matrix4.getRow(1).x, r11, row1XPart);
        float row1X = SumOps.multiplyAdd(matrix4.getRow(2).x, r12, row1XSum);
        float row1YPart = matrix4.getRow(0).y.floatValue() * r10;
        float row1YSum = SumOps.multiplyAdd(matrix4.getRow(1).y, r11, row1YPart);
        float row1Y = SumOps.multiplyAdd(matrix4.getRow(2).y, r12, row1YSum);
        float row1ZPart = matrix4.getRow(0).z.floatValue() * r10;
        float row1ZSum = SumOps.multiplyAdd(matrix4.getRow(1).z, r11, row1ZPart);
        float row1Z = SumOps.multiplyAdd(matrix4.getRow(2).z, r12, row1ZSum);
        float row1WPart = matrix4.getRow(0).w.floatValue() * r10;
        float row1WSum = SumOps.multiplyAdd(matrix4.getRow(1).w, r11, row1WPart);
        float row1W = SumOps.multiplyAdd(matrix4.getRow(2).w, r12, row1WSum);
        float row2XPart = matrix4.getRow(0).x.floatValue() * r20;
        float row2XSum = SumOps.multiplyAdd(matrix4.getRow(1).x, r21, row2XPart);
        float row2X = SumOps.multiplyAdd(matrix4.getRow(2).x, r22, row2XSum);
        float row2YPart = matrix4.getRow(0).y.floatValue() * r20;
        float row2YSum = SumOps.multiplyAdd(matrix4.getRow(1).y, r21, row2YPart);
        float row2Y = SumOps.multiplyAdd(matrix4.getRow(2).y, r22, row2YSum);
        float row2ZPart = matrix4.getRow(0).z.floatValue() * r20;
        float row2ZSum = SumOps.multiplyAdd(matrix4.getRow(1).z, r21, row2ZPart);
        float row2Z = SumOps.multiplyAdd(matrix4.getRow(2).z, r22, row2ZSum);
        float row2WPart = matrix4.getRow(0).w.floatValue() * r20;
        float row2WSum = SumOps.multiplyAdd(matrix4.getRow(1).w, r21, row2WPart);
        float row2W = SumOps.multiplyAdd(matrix4.getRow(2).w, r22, row2WSum);
        // Every product is computed before any write, and writes go only to the new matrix, so all
        // reads see the unmodified input rows.
        rotated.getRow(0).x = row0X;
        rotated.getRow(0).y = row0Y;
        rotated.getRow(0).z = row0Z;
        rotated.getRow(0).w = row0W;
        rotated.getRow(1).x = row1X;
        rotated.getRow(1).y = row1Y;
        rotated.getRow(1).z = row1Z;
        rotated.getRow(1).w = row1W;
        rotated.getRow(2).x = row2X;
        rotated.getRow(2).y = row2Y;
        rotated.getRow(2).z = row2Z;
        rotated.getRow(2).w = row2W;
        // Row 3 is carried over unchanged, so whatever it holds is kept rather than rotated.
        rotated.getRow(3).x = matrix4.getRow(3).x;
        rotated.getRow(3).y = matrix4.getRow(3).y;
        rotated.getRow(3).z = matrix4.getRow(3).z;
        rotated.getRow(3).w = matrix4.getRow(3).w;
        return rotated;
    }
}
