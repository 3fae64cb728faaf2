/*
 * Immutable pair of horizontal and vertical doubles with field-wise equality, a hash built from
 * both values and a labelled string form; GgaMessage.gll returns a value of this type.
 */
package tracker;

import checks.Preconditions2;

public final class Accuracy {

	public final double horizontal;
	public final double vertical;

	public Accuracy(double horizontal, double vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Accuracy)) return false;
		Accuracy that = (Accuracy) o;
		if (!Preconditions2.areEqual(horizontal, that.horizontal)) return false;
		if (!Preconditions2.areEqual(vertical, that.vertical)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// The multiplier 31 makes the hash depend on order, so swapping horizontal and vertical
		// usually gives a different hash.
		int result = Double.hashCode(horizontal);
		result = result * 31 + Double.hashCode(vertical);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Accuracy(");
		sb.append("horizontal=").append(horizontal).append(", ");
		sb.append("vertical=").append(vertical).append(")");
		return sb.toString();
	}
}
