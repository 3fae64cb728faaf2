package app.vector;

import app.geometry.Vector3;

/**
 * Four float components, used as a matrix row and as a homogeneous point (w last).
 */
public class Vec4 extends Point3<Float> {
    public final int wIndex = 3;

    public Vec4(Number x, Number y, Number z, Number w) {
        super(x.floatValue(), y.floatValue(), z.floatValue(), w.floatValue());
    }

    // Reads four consecutive values starting at offset.
    public Vec4(float[] values, int offset) {
        this(values[offset], values[offset + 1], values[offset + 2], values[offset + 3]);
    }

    public Vec4(Vector3<? extends Number> xyz, Number w) {
        this(xyz.x, xyz.y, xyz.z, w);
    }

    // Sets the component by index: 0 = x, 1 = y, 2 = z, 3 = w.
    public void set(int i, float value) {
        switch (i) {
            case 0:
                x = value;
                break;
            case 1:
                y = value;
                break;
            case 2:
                z = value;
                break;
            case 3:
                w = value;
                break;
            default:
                throw new IndexOutOfBoundsException("index " + i);
        }
    }

    // Sum of the products of the four components, e.g. of two quaternions.
    public float dot(Vec4 other) {
        return x * other.x + y * other.y + z * other.z + w * other.w;
    }

    // Perspective divide: x, y and z divided by the given w, with w 1 in the result.
    public Vec4 divideByW(Number w) {
        float d = w.floatValue();
        return new Vec4(x / d, y / d, z / d, 1.0f);
    }
}
