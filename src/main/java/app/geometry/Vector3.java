/*
 * Generic base for three-component vectors: it holds public mutable x, y and z fields that
 * subclasses read and overwrite directly, and gives index access and an "(x, y, z)" text form.
 */
package app.geometry;

import kotlin.jvm.internal.Intrinsics;

public abstract class Vector3<T extends Number>
{
    public T x;
    public T y;
    public T z;


    public Vector3(T _x, T _y, T _z) {
        // Null components are rejected only here; later direct writes to the public fields are not
        // checked.
        Intrinsics.checkNotNullParameter(_x, "_x");
        Intrinsics.checkNotNullParameter(_y, "_y");
        Intrinsics.checkNotNullParameter(_z, "_z");
        this.x = _x;
        this.y = _y;
        this.z = _z;
    }

    // Component by index: 0 = x, 1 = y, 2 = z.
    public T get(int i) {
        if (i == 0) {
            return x;
        } else if (i == 1) {
            return y;
        } else if (i == 2) {
            return z;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
