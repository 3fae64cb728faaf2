/*
 * Value record for a point read from an import: a required label, x/y/z coordinates and optional
 * horizontal and vertical accuracies. Equality and hashing cover every field, so duplicates can be
 * found by value.
 */
package app.gcp4;

import kotlin.jvm.internal.Intrinsics;

public final class ImportedPoint {

	public String label;
	public double x;
	public double y;
	public double z;
	public Double horizontalAccuracy;
	public Double verticalAccuracy;

	public ImportedPoint(String label, double x, double y, double z, Double horizontalAccuracy, Double verticalAccuracy) {
		Intrinsics.checkNotNullParameter(label, "label");
		this.label = label;
		this.x = x;
		this.y = y;
		this.z = z;
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
	}

	/**
	 * Leaves both accuracies null, for imports that carry coordinates only.
	 */
	public ImportedPoint(String label, double x, double y, double z) {
		this(label, x, y, z, null, null);
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof ImportedPoint)) {
			return false;
		} else {
			ImportedPoint castOther = (ImportedPoint) other;
			if (!Intrinsics.areEqual(this.label, castOther.label)) {
				return false;
			} else if (Double.compare(this.x, castOther.x) != 0) {
				return false;
			} else if (Double.compare(this.y, castOther.y) != 0) {
				return false;
			} else if (Double.compare(this.z, castOther.z) != 0) {
				return false;
			} else if (!Intrinsics.areEqual(this.horizontalAccuracy, castOther.horizontalAccuracy)) {
				return false;
			} else {
				return Intrinsics.areEqual(this.verticalAccuracy, castOther.verticalAccuracy);
			}
		}
	}

	/**
	 * The fields are folded in with multiplier 31 in the order label, x, y, z, horizontalAccuracy,
	 * verticalAccuracy; a null accuracy counts as 0.
	 */
	public int hashCode() {
		int result = this.label.hashCode();
		result = (result * 31 + Double.valueOf(this.x).hashCode()) * 31 + Double.valueOf(this.y).hashCode();
		result = (result * 31 + Double.valueOf(this.z).hashCode()) * 31 + (this.horizontalAccuracy == null ? 0 : this.horizontalAccuracy.hashCode());
		return result * 31 + (this.verticalAccuracy == null ? 0 : this.verticalAccuracy.hashCode());
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ImportedPoint(label=");
		builder.append(this.label);
		builder.append(", x=");
		builder.append(this.x);
		builder.append(", y=");
		builder.append(this.y);
		builder.append(", z=");
		builder.append(this.z);
		builder.append(", horizontalAccuracy=");
		builder.append(this.horizontalAccuracy);
		builder.append(", verticalAccuracy=");
		builder.append(this.verticalAccuracy);
		builder.append(')');
		return builder.toString();
	}
}
