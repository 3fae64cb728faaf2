/*
 * Immutable-style record pairing a required local GcpPoint with an optional global one, plus a
 * WKT2 string, residuals, an RMSE value and a selection flag. Equality, hashing and text form all
 * cover all six fields, so two instances built from the same values compare equal and hash alike.
 */
package app.gcp4;

import java.util.Arrays;

import gcp.GcpPoint;

import kotlin.jvm.internal.Intrinsics;

public final class CalculatedPoint {

    public GcpPoint globalPointRecord;
    public GcpPoint localPointRecord;
    public String wkt2;
    public Double[] residuals;
    public Double rmse;
    public boolean selected;

    public CalculatedPoint(GcpPoint globalPointRecord, GcpPoint localPointRecord, String wkt2, Double[] residuals, Double rmse, boolean selected) {
        // Only the local record is checked for null, and hashCode depends on that, since it calls
        // hashCode on it without a null guard.
        Intrinsics.checkNotNullParameter(localPointRecord, "localPointRecord");
        this.globalPointRecord = globalPointRecord;
        this.localPointRecord = localPointRecord;
        this.wkt2 = wkt2;
        this.residuals = residuals;
        this.rmse = rmse;
        this.selected = selected;
    }

    /**
     * Fields are compared in declaration order and the first difference returns false.
     * Intrinsics.areEqual treats two nulls as equal, so points that both lack a global record,
     * WKT2 or RMSE can still match.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CalculatedPoint)) {
            return false;
        } else {
            CalculatedPoint castOther = (CalculatedPoint) other;
            if (!Intrinsics.areEqual(this.globalPointRecord, castOther.globalPointRecord)) {
                return false;
            } else if (!Intrinsics.areEqual(
                this.localPointRecord, castOther.localPointRecord
            )) {
                return false;
            } else if (!Intrinsics.areEqual(this.wkt2, castOther.wkt2)) {
                return false;
            } else if (!Intrinsics.areEqual(this.residuals, castOther.residuals)) {
                return false;
            } else if (!Intrinsics.areEqual(this.rmse, castOther.rmse)) {
                return false;
            } else {
                return this.selected == castOther.selected;
            }
        }
    }

    public int hashCode() {
        // Each field is folded in with multiplier 31. Nullable globalPointRecord, wkt2, residuals
        // and rmse count as 0, and selected counts as 1 or 0.
        int result = this.globalPointRecord == null ? 0 : this.globalPointRecord.hashCode();
        result = result * 31 + this.localPointRecord.hashCode();
        result = result * 31 + (this.wkt2 == null ? 0 : this.wkt2.hashCode());
        result = result * 31 + (this.residuals == null ? 0 : Arrays.hashCode(this.residuals));
        result = result * 31 + (this.rmse == null ? 0 : this.rmse.hashCode());
        return result * 31 + (this.selected ? 1 : 0);
    }

    /**
     * Residuals go through Arrays.toString, so their contents show, for example "residuals=[0.1,
     * 0.2]", or "residuals=null" when there are none.
     */
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("CalculatedPoint(globalPointRecord=");
        builder.append(this.globalPointRecord);
        builder.append(", localPointRecord=");
        builder.append(this.localPointRecord);
        builder.append(", wkt2=");
        builder.append(this.wkt2);
        builder.append(", residuals=");
        builder.append(Arrays.toString(this.residuals));
        builder.append(", rmse=");
        builder.append(this.rmse);
        builder.append(", selected=");
        builder.append(this.selected);
        builder.append(')');
        return builder.toString();
    }
}
