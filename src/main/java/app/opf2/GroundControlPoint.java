/*
 * Gson-mapped ground control point: an id, a geolocation, an array of image marks, a checkpoint
 * flag and extensions, with value equals, hashCode and toString. equals uses Intrinsics.areEqual
 * for every field. For the marks array that is the array's own equals, so two points match only
 * when they share the same array object or both have null marks. hashCode and toString read the
 * array's contents instead.
 */
package app.opf2;

import java.util.Arrays;

import app.opf.GeolocationOpfData;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class GroundControlPoint {
    @SerializedName("id")
    public String recordId;
    @SerializedName("geolocation")
    public GeolocationOpfData geolocation;
    @SerializedName("marks")
    public Mark[] marks;
    @SerializedName("is_checkpoint")
    public Boolean checkpoint;
    @SerializedName("extensions")
    public PointExtensions extensions;

    public GroundControlPoint(String id, GeolocationOpfData geolocation, Mark[] marks, Boolean checkpoint, PointExtensions extensions) {
        // Throws when id is null; hashCode depends on recordId being non-null.
        Intrinsics.checkNotNullParameter(id, "id");
        recordId = id;
        this.geolocation = geolocation;
        this.marks = marks;
        this.checkpoint = checkpoint;
        this.extensions = extensions;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GroundControlPoint)) {
            return false;
        }
        GroundControlPoint gcpOpfData = (GroundControlPoint) other;
        if (!Intrinsics.areEqual(recordId, gcpOpfData.recordId)) {
            return false;
        }
        if (!Intrinsics.areEqual(geolocation, gcpOpfData.geolocation)) {
            return false;
        }
        // Arrays compare by identity here, so two distinct arrays holding equal marks do not
        // match.
        if (!Intrinsics.areEqual(marks, gcpOpfData.marks)) {
            return false;
        }
        if (!Intrinsics.areEqual(checkpoint, gcpOpfData.checkpoint)) {
            return false;
        }
        if (!Intrinsics.areEqual(extensions, gcpOpfData.extensions)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // recordId is hashed without a null check, so it must be non-null when this runs. Every
        // other field adds 0 when null. Identical arrays give identical Arrays.hashCode, so equal
        // objects still hash alike.
        int hashCode =
                (((recordId.hashCode() * 31
                        + (geolocation == null ? 0 : geolocation.hashCode())) * 31
                        + (marks == null ? 0 : Arrays.hashCode(marks))) * 31
                        + (checkpoint == null ? 0 : checkpoint.hashCode())) * 31
                        + (extensions == null ? 0 : extensions.hashCode());

        return hashCode;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("GcpOpfData(id=");
        stringBuilder.append(recordId);
        stringBuilder.append(", geolocation=");
        stringBuilder.append(geolocation);
        stringBuilder.append(", marks=");
        // Prints each mark through Mark.toString, or "null" for a null array.
        stringBuilder.append(Arrays.toString(marks));
        stringBuilder.append(", is_checkpoint=");
        stringBuilder.append(checkpoint);
        stringBuilder.append(", extensions=");
        stringBuilder.append(extensions);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
