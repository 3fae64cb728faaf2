/*
 * Gson-mapped mark of a point in one camera image: a camera id, a pixel position, an accuracy and
 * JSON extensions, with value equals, hashCode and toString. The position array matches in equals
 * only when both marks share the same array object.
 */
package app.opf2;

import java.util.Arrays;

import org.json.JSONObject;

import hashing.HashMath;
import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class Mark {
    @SerializedName("camera_id")
    public long cameraId;
    @SerializedName("position_px")
    public Float[] positionPx;
    @SerializedName("accuracy")
    public double accuracy;
    @SerializedName("extensions")
    public JSONObject extensions;

    public Mark(long camera_id, Float[] position_px, double accuracy, JSONObject extensions) {
        cameraId = camera_id;
        positionPx = position_px;
        this.accuracy = accuracy;
        this.extensions = extensions;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Mark)) {
            return false;
        }
        Mark markOpfData = (Mark)other;
        if (cameraId != markOpfData.cameraId) {
            return false;
        }
        // Arrays compare by identity, so equal but separate position arrays fail here.
        if (!Intrinsics.areEqual(positionPx, markOpfData.positionPx)) {
            return false;
        }
        // Double.compare: NaN matches NaN and 0.0 differs from -0.0.
        if (Double.compare(accuracy, markOpfData.accuracy) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(extensions, markOpfData.extensions)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: cameraId 5 hashes to 5 through Long.hashCode, and a null positionPx gives 0, so
        // (5 × 31 + 0) × 31 = 4805 goes to HashMath.combineHash with accuracy. A null extensions
        // then adds 0.
        int result =
                HashMath.combineHash(accuracy, (Long.hashCode(cameraId) * 31 + Arrays.hashCode(positionPx)) * 31, 31)
                        + (extensions == null ? 0 : extensions.hashCode());

        return result;
    }

    public String toString() {
        return "MarkOpfData(" +
                "camera_id=" + cameraId +
                ", position_px=" + Arrays.toString(positionPx) +
                ", accuracy=" + accuracy +
                ", extensions=" + extensions +
                ')';
    }
}
