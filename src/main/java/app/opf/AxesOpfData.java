/*
 * Holds one axis entry of a coordinate system, read from the JSON keys label and unit. It provides
 * value-based equality, a matching hash and a string form.
 */
package app.opf;

import kotlin.jvm.internal.Intrinsics;

public final class AxesOpfData {

    @com.google.gson.annotations.SerializedName("label")
    public String label;

    @com.google.gson.annotations.SerializedName("unit")
    public String unit;

    /**
     * Gives an instance with both fields null.
     */
    public AxesOpfData() {
        this(null, null);
    }

    public AxesOpfData(String label, String unit) {
        this.label = label;
        this.unit = unit;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AxesOpfData)) {
            return false;
        }

        AxesOpfData o = (AxesOpfData) other;

        if (!Intrinsics.areEqual(label, o.label)) {
            return false;
        }
        if (!Intrinsics.areEqual(unit, o.unit)) {
            return false;
        }

        return true;
    }

    /**
     * The hash is label's hash times 31 plus unit's, with null counting as 0. For example, a null
     * label and unit "m" give 0 + 109 = 109.
     */
    public int hashCode() {
        int i = 0;
        String str = label;
        int hashCode = ((str == null ? 0 : str.hashCode()) * 31);
        String str2 = unit;
        if (str2 != null) {
            i = str2.hashCode();
        }

        return ((hashCode) + i);
    }

    public String toString() {
        return "AxesOpfData(label=" + label + ", unit=" + unit + ')';
    }
}
