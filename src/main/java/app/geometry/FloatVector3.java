/*
 * A float-valued Vector3 whose arithmetic returns new vectors. div, times, plus, minus and offset
 * each start from a zero vector and fill its components from this vector's floats, leaving the
 * receiver unchanged. set is the only method here that changes the receiver, converting any Number
 * to float in place. The constructors route Numbers, other vectors and points into float
 * components, so double inputs lose precision. Equality and hashing follow DoubleVector3, but only
 * among FloatVector3 instances.
 */
package app.geometry;

import app.vector.Point3;

import kotlin.jvm.internal.Intrinsics;

public final class FloatVector3 extends Vector3<Float>
{
    public FloatVector3(Number x, Number y, Number z) {
        // Each Number is narrowed with floatValue, so a double such as 0.1 is stored as the
        // nearest float.
        this(x.floatValue(), y.floatValue(), z.floatValue());
    }

    public final FloatVector3 div(float scalar) {
        FloatVector3 v = new FloatVector3();
        // A zero scalar does not throw: by float rules a nonzero component becomes an infinity and
        // a zero component becomes NaN.
        v.x = this.x.floatValue() / scalar;
        v.y = this.y.floatValue() / scalar;
        v.z = this.z.floatValue() / scalar;
        return v;
    }

    @Override
    public Float get(int i) {
        float val;
        if (i == 0) {
            val = x.floatValue();
        } else if (i == 1) {
            val = y.floatValue();
        } else if (i == 2) {
            val = z.floatValue();
        } else {
            // ArrayIndexOutOfBoundsException is a subclass of the IndexOutOfBoundsException thrown
            // by Vector3.get, so handlers written for the base class still catch it.
            throw new ArrayIndexOutOfBoundsException();
        }
        return val;
    }

    public final FloatVector3 minus(FloatVector3 b) {
        // A null b is rejected before any component is read.
        Intrinsics.checkNotNullParameter(b, "b");
        FloatVector3 v = new FloatVector3();
        float b_x = b.x.floatValue();
        float b_y = b.y.floatValue();
        float b_z = b.z.floatValue();
        v.x = x.floatValue() - b_x;
        v.y = y.floatValue() - b_y;
        v.z = z.floatValue() - b_z;
        return v;
    }

    public final FloatVector3 plus(FloatVector3 b) {
        Intrinsics.checkNotNullParameter(b, "b");
        FloatVector3 v = new FloatVector3();
        float b_x = b.x.floatValue();
        float b_y = b.y.floatValue();
        float b_z = b.z.floatValue();
        v.x = x.floatValue() + b_x;
        v.y = y.floatValue() + b_y;
        v.z = z.floatValue() + b_z;
        return v;
    }

    @Override
    public boolean equals(Object other) {
        boolean equal = false;
        if (other instanceof FloatVector3) {
            float x = this.x.floatValue();
            float other_x = ((FloatVector3) other).x.floatValue();
            float y = this.y.floatValue();
            float other_y = ((FloatVector3) other).y.floatValue();
            float z = this.z.floatValue();
            float other_z = ((FloatVector3) other).z.floatValue();
            if ((x == other_x && y == other_y) && z == other_z) {
                equal = true;
            }
        }
        return equal;
    }

    /**
     * Writes into this vector rather than into a copy; any index other than 0, 1 or 2 throws and
     * leaves all components unchanged.
     */
    public final void set(int i, Number s) {
        Intrinsics.checkNotNullParameter(s, "s");
        if (i == 0) {
            x = s.floatValue();
        } else if (i == 1) {
            y = s.floatValue();
        } else if (i == 2) {
            z = s.floatValue();
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public final FloatVector3 times(float scalar) {
        FloatVector3 v = new FloatVector3();
        // Scales component-wise, so times(2f) on (1, 2, 3) gives (2, 4, 6).
        v.x = this.x.floatValue() * scalar;
        v.y = this.y.floatValue() * scalar;
        v.z = this.z.floatValue() * scalar;
        return v;
    }

    /**
     * A copy with the same amount added to each component.
     */
    public final FloatVector3 offset(float amount) {
        FloatVector3 v = new FloatVector3();
        v.x = this.x.floatValue() + amount;
        v.y = this.y.floatValue() + amount;
        v.z = this.z.floatValue() + amount;
        return v;
    }

    @Override
    public int hashCode() {
        return this.z.hashCode() + ((this.y.hashCode() + (this.x.hashCode() * 31)) * 31);
    }

    public FloatVector3(float x, float y, float z) {
        super(x, y, z);
    }

    public FloatVector3() {
        // The int literals widen to float and select the float constructor, which gives the vector
        // (0, 0, 0).
        this(0, 0, 0);
    }

    public FloatVector3(Vector3<? extends Number> vector) {
        // The components arrive typed as Number, so they go through the Number constructor and are
        // narrowed to float.
        this(vector.x, vector.y, vector.z);
    }

    public FloatVector3(Point3<? extends Number> point) {
        this(point.x, point.y, point.z);
    }
}
