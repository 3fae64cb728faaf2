/*
 * A vector of three boxed Double components on top of Vector3, adding index access that unboxes
 * each component, coordinate-wise equality and a hash built the same way; the no-argument
 * constructor gives the zero vector.
 */
package app.geometry;

public final class DoubleVector3 extends Vector3<Double>
{
    public DoubleVector3(double x, double y, double z) {
        super(x, y, z);
    }

    @Override
    public Double get(int i) {
        if (i == 0) {
            return x.doubleValue();
        } else if (i == 1) {
            return y.doubleValue();
        } else if (i == 2) {
            return z.doubleValue();
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean equal = false;
        // Only another DoubleVector3 can be equal, so a FloatVector3 with the same coordinates
        // returns false; the components are unboxed and compared with ==.
        if (other instanceof DoubleVector3) {
            double x = this.x.doubleValue();
            double other_x = ((DoubleVector3) other).x.doubleValue();
            double y = this.y.doubleValue();
            double other_y = ((DoubleVector3) other).y.doubleValue();
            double z = this.z.doubleValue();
            double other_z = ((DoubleVector3) other).z.doubleValue();
            if ((x == other_x && y == other_y) && z == other_z) {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Works out to 961·h(x) + 31·h(y) + h(z) with int wraparound; component hashes 1, 2 and 3
        // would give 961 + 62 + 3 = 1026.
        return this.z.hashCode() + ((this.y.hashCode() + (this.x.hashCode() * 31)) * 31);
    }

    public DoubleVector3() {
        super(0.0, 0.0, 0.0);
    }
}
