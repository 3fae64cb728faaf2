/*
 * Holds a camera list document with format and version strings and an array of CameraLinkData
 * entries, mapped to JSON by Gson. Equality, hashing and text output compare the array element by
 * element, using each entry's own equals, hashCode and toString.
 */
package app.camera.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class CameraListData {
    @SerializedName("format")
    public String format;
    @SerializedName("version")
    public String version;
    @SerializedName("cameras")
    public CameraLinkData[] cameras;

    public CameraListData(String format, String version, CameraLinkData[] cameras) {
        this.format = format;
        this.version = version;
        // The caller's array itself is stored, so later changes to its elements change this
        // object's equality and hash.
        this.cameras = cameras;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CameraListData)) return false;

        CameraListData compareTo = (CameraListData) other;

        if (!Intrinsics.areEqual(format, compareTo.format)) return false;
        if (!Intrinsics.areEqual(version, compareTo.version)) return false;
        // Arrays.equals treats two null arrays as equal, and otherwise needs the same length and
        // pairwise-equal entries in the same order.
        if (!Arrays.equals(cameras, compareTo.cameras)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = format.hashCode();
        result = 31 * result + version.hashCode();
        result = 31 * result + Arrays.hashCode(cameras);
        return result;
    }

    @Override
    public String toString() {
        return "CameraListData(" +
                "format=" + format +
                ", version=" + version +
                ", cameras=" + Arrays.toString(cameras) +
                ')';
    }
}
