/*
 * Carries what the dialog's CRS tab needs: the RTK and marking flags and the chosen output
 * CrsPair. formatCrs turns that CrsPair into one display line using Android string resources. It
 * reads only outputCrs and the Context it is given, while equals, hashCode and toString cover all
 * three fields.
 */
package app.uploaddialog;

import android.content.Context;

import com.gardelio.R;

import java.text.DecimalFormat;

import app.crs2.CrsPair;

import checks.Preconditions2;
public final class CrsTabData {
    public boolean isRtkProject;
    public final boolean isMarkingProject;
    public CrsPair outputCrs;

    public CrsTabData(boolean isRtkProject, boolean isMarkingProject, CrsPair outputCrs) {
        this.isRtkProject = isRtkProject;
        this.isMarkingProject = isMarkingProject;
        this.outputCrs = outputCrs;
    }

    /**
     * Returns null when outputCrs is missing or when its horizontal name, vertical name or
     * horizontal EPSG code is null. Otherwise it builds the base line from those three and then
     * appends optional parts in a fixed order: the vertical code, then either the geoid name or
     * the geoid height.
     */
    public final String formatCrs(Context context) {
        CrsPair outputCrs = this.outputCrs;
        String formattedString = null;
        if (outputCrs == null) {
            return null;
        }
        String horizontalCrs = outputCrs.horizontalName;
        if (horizontalCrs != null) {
            String verticalCrs = outputCrs.verticalName;
            if (verticalCrs != null) {
                Integer horizontalEpsg = outputCrs.horizontalEpsg;
                if (horizontalEpsg != null) {
                    formattedString = context.getString(R.string.crs_output, horizontalCrs, verticalCrs, horizontalEpsg);
                    Preconditions2.checkNotNullExpressionValue(formattedString, "context.getString(R.stri\u2026putCrs.horizontalCrsCode)");
                    // The vertical EPSG code is left out only when the vertical name is exactly
                    // "Ellipsoidal height". Any other name, even one that differs only in case,
                    // gets the code appended.
                    if (!Preconditions2.areEqual(outputCrs.verticalName, "Ellipsoidal height")) {
                        formattedString = new StringBuilder(formattedString).append(context.getString(R.string.crs_output_vertical_code, outputCrs.verticalEpsg)).toString();
                    }
                    // A geoid name takes precedence over a numeric geoid height. The height is
                    // used only when no name is set, and nothing is appended when both are null.
                    if (outputCrs.geoidName != null) {
                        formattedString = new StringBuilder(formattedString).append(context.getString(R.string.crs_output_geoid_value, outputCrs.geoidName)).toString();
                    } else if (outputCrs.geoidHeight != null) {
                        // The pattern #.### keeps at most three decimals and drops trailing zeros,
                        // using the default locale's separator. For example, 12.34567 becomes
                        // 12.346 and 5.0 becomes 5, and the text is then wrapped as " [...]".
                        String format = new DecimalFormat("#.###").format(outputCrs.geoidHeight);
                        formattedString = formattedString + " [" + context.getString(R.string.crs_output_geoid_height_title, format) + ']';
                    }
                }
            }
        }
        return formattedString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CrsTabData)) {
            return false;
        }
        CrsTabData other = (CrsTabData) o;
        return this.isRtkProject == other.isRtkProject && this.isMarkingProject == other.isMarkingProject && Preconditions2.areEqual(this.outputCrs, other.outputCrs);
    }

    @Override
    public int hashCode() {
        int hash = (this.isRtkProject ? 1 : 0) * 31;
        hash = (hash + (this.isMarkingProject ? 1 : 0)) * 31;
        CrsPair crsPair = this.outputCrs;
        return hash + (crsPair == null ? 0 : crsPair.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CrsTabData(isRtkProject=");
        builder.append(this.isRtkProject);
        builder.append(", isMarkingProject=");
        builder.append(this.isMarkingProject);
        builder.append(", outputCrs=");
        builder.append(this.outputCrs);
        builder.append(')');
        return builder.toString();
    }
}
