/*
 * Holds the details of one coordinate system part as read from JSON: name, authority, numeric
 * code, type and an array of AxesOpfData. Any field may be null, and the array is kept as passed
 * in.
 */
package app.opf;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class CrsDetailsOpfData {

    @com.google.gson.annotations.SerializedName("name")
    public String name;

    @com.google.gson.annotations.SerializedName("authority")
    public String authority;

    @com.google.gson.annotations.SerializedName("code")
    public Integer code;

    @com.google.gson.annotations.SerializedName("type")
    public String type;

    @com.google.gson.annotations.SerializedName("axes")
    public AxesOpfData[] axes;

    public CrsDetailsOpfData(String name, String authority, Integer code, String type, AxesOpfData[] axes) {
        this.name = name;
        this.authority = authority;
        this.code = code;
        this.type = type;
        this.axes = axes;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof CrsDetailsOpfData)) {
            return false;
        }

        CrsDetailsOpfData o = (CrsDetailsOpfData) other;

        if (!Intrinsics.areEqual(name, o.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(authority, o.authority)) {
            return false;
        }
        if (!Intrinsics.areEqual(code, o.code)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, o.type)) {
            return false;
        }
        // The axes arrays go through Intrinsics.areEqual like the other fields, which for arrays
        // means the same array object.
        if (!Intrinsics.areEqual(axes, o.axes)) {
            return false;
        }

        return true;
    }

    /**
     * Folds name, authority, code and type with the 31 multiplier, 0 for null. It then multiplies
     * by 31 once more and adds Arrays.hashCode of axes, which is 0 for a null array, so all fields
     * null give 0.
     */
    public int hashCode() {
        int i = 0;
        String str = name;
        int hashCode = ((str == null ? 0 : str.hashCode()) * 31);
        String str2 = authority;
        int hashCode2 = (((hashCode) + (str2 == null ? 0 : str2.hashCode())) * 31);
        Integer num = code;
        int hashCode3 = (((hashCode2) + (num == null ? 0 : num.hashCode())) * 31);
        String str3 = type;
        if (str3 != null) {
            i = str3.hashCode();
        }
        return ((((hashCode3) + (i)) * 31) + Arrays.hashCode(axes));
    }

    /**
     * Arrays.toString prints each axis through AxesOpfData.toString, and prints null for a missing
     * array.
     */
    public String toString() {
        return "CrsDetailsOpfData(name=" + name + ", authority=" + authority + ", code=" +
                code + ", type=" + type + ", axes=" + Arrays.toString(axes) + ')';
    }
}
