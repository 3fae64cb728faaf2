/*
 * Gson model for a point-collection document: format and version strings, an array of ground
 * control points, an array of ExtraOpfData entries under the key mtps, and a metadata document
 * under extensions. Instances come either from Gson or from the constructor. They carry
 * value-style equals, hashCode and toString over all five fields.
 */
package app.collection;


import metadata.MetadataDocument;

import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

import extras.ExtraOpfData;

import app.opf2.GroundControlPoint;

import checks.Preconditions2;

public final class PointCollectionOpfData {
    /**
     * Each SerializedName fixes the JSON key, so renaming a field does not change the wire format.
     */
    @SerializedName("extensions")
    public MetadataDocument extensions;
    @SerializedName("format")
    public String format;
    @SerializedName("mtps")
    public ExtraOpfData[] mtps;
    @SerializedName("gcps")
    public GroundControlPoint[] gcps;
    @SerializedName("version")
    public String version;

    /**
     * The parameter order (format, version, gcps, extensions, mtps) differs from the field order,
     * and nothing is checked for null.
     */
    public PointCollectionOpfData(String format, String version, GroundControlPoint[] gcps, MetadataDocument ext, ExtraOpfData[] mtps) {
        this.format = format;
        this.version = version;
        this.gcps = gcps;
        this.extensions = ext;
        this.mtps = mtps;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PointCollectionOpfData)) return false;
        PointCollectionOpfData that = (PointCollectionOpfData) other;
        if (!Preconditions2.areEqual(this.format, that.format)) return false;
        if (!Preconditions2.areEqual(this.version, that.version)) return false;
        if (!Preconditions2.areEqual(this.gcps, that.gcps)) return false;
        if (!Preconditions2.areEqual(this.extensions, that.extensions)) return false;
        if (!Preconditions2.areEqual(this.mtps, that.mtps)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // format and version are hashed without a null test, so an instance with either left null
        // throws NullPointerException here.
        int result = this.format.hashCode();
        result = 31 * result + this.version.hashCode();
        GroundControlPoint[] gcparr = this.gcps;
        // Arrays are hashed by content through Arrays.hashCode, and a null array or null
        // extensions contributes 0.
        result = 31 * result + (gcparr == null ? 0 : Arrays.hashCode(gcparr));
        MetadataDocument ext = this.extensions;
        result = 31 * result + (ext == null ? 0 : ext.hashCode());
        ExtraOpfData[] mtparr = this.mtps;
        result = 31 * result + (mtparr != null ? Arrays.hashCode(mtparr) : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PointCollectionOpfData(format=");
        sb.append(this.format);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", gcps=");
        sb.append(Arrays.toString(this.gcps));
        sb.append(", extensions=");
        sb.append(this.extensions);
        sb.append(", mtps=");
        sb.append(Arrays.toString(this.mtps));
        sb.append(')');
        return sb.toString();
    }
}
