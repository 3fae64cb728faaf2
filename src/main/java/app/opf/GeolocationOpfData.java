/*
 * Holds a located point as read from JSON: a CrsOpfData, a geoid name and height, and arrays of
 * coordinates and their sigmas. Every field may be null. equals, hashCode and toString visit the
 * five fields in the same order.
 */
package app.opf;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class GeolocationOpfData {

    @com.google.gson.annotations.SerializedName("crs")
    public CrsOpfData crs;

    @com.google.gson.annotations.SerializedName("geoid")
    public String geoid;

    @com.google.gson.annotations.SerializedName("geoid_height")
    public Float geoidHeight;

    @com.google.gson.annotations.SerializedName("coordinates")
    public Double[] coordinates;

    @com.google.gson.annotations.SerializedName("sigmas")
    public Double[] sigmas;

    public GeolocationOpfData(CrsOpfData crs, String geoid, Float geoidHeight,
                              Double[] coordinates, Double[] sigmas) {
        this.crs = crs;
        this.geoid = geoid;
        this.geoidHeight = geoidHeight;
        this.coordinates = coordinates;
        this.sigmas = sigmas;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GeolocationOpfData)) {
            return false;
        }

        GeolocationOpfData o = (GeolocationOpfData) other;

        if (!Intrinsics.areEqual(crs, o.crs)) {
            return false;
        }
        if (!Intrinsics.areEqual(geoid, o.geoid)) {
            return false;
        }
        if (!Intrinsics.areEqual(geoidHeight, o.geoidHeight)) {
            return false;
        }
        // The coordinate and sigma arrays go through Intrinsics.areEqual as well, which for arrays
        // means the same array object.
        if (!Intrinsics.areEqual(coordinates, o.coordinates)) {
            return false;
        }
        if (!Intrinsics.areEqual(sigmas, o.sigmas)) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same 31-multiplier fold as the other OPF classes, but with Arrays.hashCode for the
     * two arrays so their contents count. A null array, like any null field, adds 0, so an
     * all-null instance hashes to 0.
     */
    public int hashCode() {
        int i = 0;
        int hashCode = ((crs == null ? 0 : crs.hashCode()) * 31);
        String str = geoid;
        int hashCode2 = (((hashCode) + (str == null ? 0 : str.hashCode())) * 31);
        Float f = geoidHeight;
        int hashCode3 = (((hashCode2) + (f == null ? 0 : f.hashCode())) * 31);
        Double[] dArr = coordinates;
        int hashCode4 = (((hashCode3) + (dArr == null ? 0 : Arrays.hashCode(dArr)))
                * 31);
        Double[] dArr2 = sigmas;
        if (dArr2 != null) {
            i = Arrays.hashCode(dArr2);
        }

        return ((hashCode4) + i);
    }

    /**
     * Arrays.toString prints the array contents, or null for a missing array. The height appears
     * under its JSON name geoid_height.
     */
    public String toString() {
        return "GeolocationOpfData(crs=" + crs + ", geoid=" + geoid + ", geoid_height=" +
                geoidHeight + ", coordinates=" + Arrays.toString(coordinates) + ", sigmas=" + Arrays.toString(sigmas) + ')';
    }
}
