/*
 * Pairs one axis label with its unit, and both must be non-null at construction. equals compares
 * the two fields by reference and hashCode combines them, so two axes built from the same label
 * and unit are equal and hash alike.
 */
package app.crs2;

import app.geo.AxisLabel;
import app.geo.AxisUnit;

import checks.Preconditions2;

public final class Axis {

    public final AxisLabel label;

    public final AxisUnit unit;

    public Axis(AxisLabel label, AxisUnit unit) {
        Preconditions2.checkNotNullParameter(label, "label");
        Preconditions2.checkNotNullParameter(unit, "unit");
        this.label = label;
        this.unit = unit;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Axis)) {
            return false;
        }
        Axis axis = (Axis) other;
        if (this.label != axis.label) {
            return false;
        }
        return this.unit == axis.unit;
    }

    @Override
    public int hashCode() {
        int result = this.label.hashCode();
        // The result is the label hash times 31 plus the unit hash.
        return this.unit.hashCode() + (result * 31);
    }

    @Override
    public String toString() {
        return new StringBuilder("Axis(label=").append(this.label).append(", unit=").append(this.unit).append(')').toString();
    }
}
