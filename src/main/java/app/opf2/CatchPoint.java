/*
 * Gson-mapped record of catch-point metadata for a point, with value equality over all nine
 * fields. equals checks the fields in declaration order and stops at the first mismatch; hashCode
 * folds the same fields so equal objects hash alike; toString lists them all. Only id and
 * creationDate are checked for null, and only in the constructor, because the fields are public
 * and mutable.
 */
package app.opf2;

import app.tasks.PathUtils;
import hashing.HashMath;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class CatchPoint {
    @SerializedName("format")
    public String format;
    /**
     * Read and written under the JSON key "id", not "pointId".
     */
    @SerializedName("id")
    public String pointId;
    @SerializedName("creationTimestamp")
    public double creationTimestamp;
    @SerializedName("creationDate")
    public String creationDate;
    @SerializedName("version")
    public String version;
    @SerializedName("type")
    public String type;
    @SerializedName("pointLocationSource")
    public String pointLocationSource;
    @SerializedName("linkedTo")
    public String linkedTo;
    @SerializedName("pointDetails")
    public PointDetails pointDetails;

    /**
     * id and creationDate must be given. format is not checked here; hashCode treats a null format as 0.
     */
    public CatchPoint(String format, String id, double creationTimestamp, String creationDate, String version, String type, String pointLocationSource, String linkedTo, PointDetails pointDetails) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(creationDate, "creationDate");
        this.format = format;
        pointId = id;
        this.creationTimestamp = creationTimestamp;
        this.creationDate = creationDate;
        this.version = version;
        this.type = type;
        this.pointLocationSource = pointLocationSource;
        this.linkedTo = linkedTo;
        this.pointDetails = pointDetails;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CatchPoint)) {
            return false;
        }
        CatchPoint catchPointOpfData = (CatchPoint)other;
        // Intrinsics.areEqual is null-safe: two nulls match, and one null against a value does
        // not.
        if (!Intrinsics.areEqual(format, catchPointOpfData.format)) {
            return false;
        }
        if (!Intrinsics.areEqual(pointId, catchPointOpfData.pointId)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals in line with the Double hashing of this field.
        if (Double.compare(creationTimestamp, catchPointOpfData.creationTimestamp) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(creationDate, catchPointOpfData.creationDate)) {
            return false;
        }
        if (!Intrinsics.areEqual(version, catchPointOpfData.version)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, catchPointOpfData.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(pointLocationSource, catchPointOpfData.pointLocationSource)) {
            return false;
        }
        if (!Intrinsics.areEqual(linkedTo, catchPointOpfData.linkedTo)) {
            return false;
        }
        // Delegates to PointDetails.equals, which compares all six of its fields.
        if (!Intrinsics.areEqual(pointDetails, catchPointOpfData.pointDetails)) {
            return false;
        }
        return true;
    }

    /**
     * Any field added to equals must also enter this fold, or equal objects may hash differently.
     * Example of the plain tail: with type, pointLocationSource, linkedTo and pointDetails all
     * null, each adds 0, so the result is the value after version times 31 three times, X × 29791,
     * wrapping on int overflow.
     */
    public int hashCode() {
        // The hash starts from format.hashCode(), or 0 when format is null. Fields fold in with
        // factor 31 in the order
        // equals compares them: format, pointId, creationTimestamp, creationDate, version, type,
        // pointLocationSource, linkedTo, pointDetails. The last four add 0 when null.
        int hashCode =
                (((PathUtils.combineHash(version,
                        PathUtils.combineHash(creationDate,
                                HashMath.combineHash(creationTimestamp,
                                        PathUtils.combineHash(pointId, (format == null ? 0 : format.hashCode()) * 31, 31), 31), 31), 31)
                        + (type == null ? 0 : type.hashCode())) * 31
                        + (pointLocationSource == null ? 0 : pointLocationSource.hashCode())) * 31
                        + (linkedTo == null ? 0 : linkedTo.hashCode())) * 31
                        + (pointDetails == null ? 0 : pointDetails.hashCode());

        return hashCode;
    }

    /**
     * Prints pointId under the label id and nests pointDetails through its own toString; null
     * fields print as "null".
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("GardeLioPointOpfData(format=");
        stringBuilder.append(format);
        stringBuilder.append(", id=");
        stringBuilder.append(pointId);
        stringBuilder.append(", creationTimestamp=");
        stringBuilder.append(creationTimestamp);
        stringBuilder.append(", creationDate=");
        stringBuilder.append(creationDate);
        stringBuilder.append(", version=");
        stringBuilder.append(version);
        stringBuilder.append(", type=");
        stringBuilder.append(type);
        stringBuilder.append(", pointLocationSource=");
        stringBuilder.append(pointLocationSource);
        stringBuilder.append(", linkedTo=");
        stringBuilder.append(linkedTo);
        stringBuilder.append(", pointDetails=");
        stringBuilder.append(pointDetails);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
