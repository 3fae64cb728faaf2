/*
 * Describes a coordinate reference system definition as read from JSON: a CrsOpfData, a geoid name
 * and height, and separate horizontal and vertical CrsDetailsOpfData. Every field may be null.
 * equals, hashCode and toString walk the same five fields in the same order, and each cascades
 * into the nested objects' own methods.
 */
package app.opf;

import kotlin.jvm.internal.Intrinsics;

public final class CrsDefinitionOpfData {
    @com.google.gson.annotations.SerializedName("crs")
    public CrsOpfData crs;

    @com.google.gson.annotations.SerializedName("geoid")
    public String geoid;

    @com.google.gson.annotations.SerializedName("geoid_height")
    public Float geoidHeight;

    @com.google.gson.annotations.SerializedName("horizontal")
    public CrsDetailsOpfData horizontal;

    @com.google.gson.annotations.SerializedName("vertical")
    public CrsDetailsOpfData vertical;

    /**
     * Gives an all-null instance. Gson uses a no-argument constructor when one exists and then
     * sets the annotated fields from the JSON keys.
     */
    public CrsDefinitionOpfData() {
        this(null, null, null, null, null);
    }

    public CrsDefinitionOpfData(CrsOpfData crs, String geoid, Float geoidHeight,
                                CrsDetailsOpfData horizontal, CrsDetailsOpfData vertical) {
        this.crs = crs;
        this.geoid = geoid;
        this.geoidHeight = geoidHeight;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CrsDefinitionOpfData)) {
            return false;
        }

        CrsDefinitionOpfData o = (CrsDefinitionOpfData) other;

        if (!Intrinsics.areEqual(crs, o.crs)) {
            return false;
        }
        if (!Intrinsics.areEqual(geoid, o.geoid)) {
            return false;
        }
        if (!Intrinsics.areEqual(geoidHeight, o.geoidHeight)) {
            return false;
        }
        if (!Intrinsics.areEqual(horizontal, o.horizontal)) {
            return false;
        }
        if (!Intrinsics.areEqual(vertical, o.vertical)) {
            return false;
        }

        return true;
    }

    /**
     * Each step adds the next field's hash, 0 for null, and multiplies by 31. With only geoid set
     * to "a", the result is 97 * 31 * 31 * 31 = 2889727.
     */
    public int hashCode() {
        int i = 0;
        CrsOpfData crsOpfData = crs;
        int hashCode = ((crsOpfData == null ? 0 : crsOpfData.hashCode()) * 31);
        String str = geoid;
        int hashCode2 = (((hashCode) + (str == null ? 0 : str.hashCode())) * 31);
        Float f = geoidHeight;
        int hashCode3 = (((hashCode2) + (f == null ? 0 : f.hashCode())) * 31);
        CrsDetailsOpfData crsDetailsOpfData = horizontal;
        int hashCode4 = (((hashCode3) + (crsDetailsOpfData == null ? 0 : crsDetailsOpfData.hashCode()))
                * 31);
        CrsDetailsOpfData crsDetailsOpfData2 = vertical;
        if (crsDetailsOpfData2 != null) {
            i = crsDetailsOpfData2.hashCode();
        }

        return ((hashCode4) + i);
    }

    /**
     * The geoid height appears under its JSON name geoid_height rather than the field name.
     */
    public String toString() {
        return "CrsDefinitionOpfData(crs=" + crs + ", geoid=" + geoid + ", geoid_height=" +
                geoidHeight + ", horizontal=" + horizontal + ", vertical=" +
                vertical + ')';
    }
}
