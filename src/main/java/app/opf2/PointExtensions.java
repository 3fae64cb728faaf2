/*
 * Gson-mapped extensions block of a ground control point, holding one optional catch point.
 * equals, hashCode and toString all delegate to that catch point.
 */
package app.opf2;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class PointExtensions {
    /**
     * The hyphenated JSON key cannot be a Java identifier, so only this annotation ties it to the
     * field.
     */
    @SerializedName("pix4d-catch-point")
    public CatchPoint catchPoint;

    public PointExtensions() {
        catchPoint = null;
    }

    public PointExtensions(CatchPoint catchPoint) {
        this.catchPoint = catchPoint;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PointExtensions)) {
            return false;
        }
        PointExtensions pointExtensionsOpfData = (PointExtensions)other;
        if (!Intrinsics.areEqual(catchPoint, pointExtensionsOpfData.catchPoint)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null catch point hashes to 0; otherwise the hash is the CatchPoint hash, so two
        // instances are equal and hash alike exactly when their catch points do.
        CatchPoint catchPoint = this.catchPoint;
        int hashCode =
                catchPoint == null ? 0 : catchPoint.hashCode();

        return hashCode;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The printed label differs from both the field name and the JSON key.
        stringBuilder.append("PointExtensionsOpfData(acmeCatchPoint=");
        stringBuilder.append(catchPoint);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
