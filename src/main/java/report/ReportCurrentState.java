/*
 * Holds a project name, two int ids, an image count, a text accuracy value and six boolean flags,
 * with field-wise toString, hashCode and equals over all eleven fields.
 */
package report;

import java.util.Objects;

public final class ReportCurrentState {
    public String projectName;
    public int tagTextId;
    public int tagColorId;
    public int imagesNumber;
    public String optimalAccuracyAsString;
    public boolean showDepthPoint;
    public boolean showCameras;
    public boolean showAccuracies;
    public boolean showAccuraciesButton;
    public boolean showResetButton;
    public boolean showOptionButtons;

    public ReportCurrentState(String projectName, int tagTextId, int tagColorId, int imagesNumber, String optimalAccuracyAsString, boolean showDepthPoint, boolean showCameras, boolean showAccuracies, boolean showAccuraciesButton, boolean showResetButton, boolean showOptionButtons) {
        this.projectName = projectName;
        this.tagTextId = tagTextId;
        this.tagColorId = tagColorId;
        this.imagesNumber = imagesNumber;
        this.optimalAccuracyAsString = optimalAccuracyAsString;
        this.showDepthPoint = showDepthPoint;
        this.showCameras = showCameras;
        this.showAccuracies = showAccuracies;
        this.showAccuraciesButton = showAccuraciesButton;
        this.showResetButton = showResetButton;
        this.showOptionButtons = showOptionButtons;
    }

    /**
     * Lists all eleven fields in declaration order.
     */
    public String toString() {
        return "ReportCurrentState(projectName=" + this.projectName + ", tagTextId=" + this.tagTextId + ", tagColorId=" + this.tagColorId + ", imagesNumber=" + this.imagesNumber + ", optimalAccuracyAsString=" + this.optimalAccuracyAsString + ", showDepthPoint=" + this.showDepthPoint + ", showCameras=" + this.showCameras + ", showAccuracies=" + this.showAccuracies + ", showAccuraciesButton=" + this.showAccuraciesButton + ", showResetButton=" + this.showResetButton + ", showOptionButtons=" + this.showOptionButtons + ")";
    }

    /**
     * Needs non-null projectName and optimalAccuracyAsString, while equals accepts null for both.
     * Each boolean adds 1 or 0 before the next multiplication by 31.
     */
    public int hashCode() {
        int result = this.projectName.hashCode();
        result = result * 31 + tagTextId;
        result = result * 31 + tagColorId;
        result = result * 31 + imagesNumber;
        result = result * 31 + optimalAccuracyAsString.hashCode();
        result = result * 31 + (showDepthPoint ? 1 : 0);
        result = result * 31 + (showCameras ? 1 : 0);
        result = result * 31 + (showAccuracies ? 1 : 0);
        result = result * 31 + (showAccuraciesButton ? 1 : 0);
        result = result * 31 + (showResetButton ? 1 : 0);
        result = result * 31 + (showOptionButtons ? 1 : 0);
        return result;
    }

    /**
     * The same reference returns true at once. Otherwise null or another type returns false, and
     * all eleven fields must match.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ReportCurrentState) {
                ReportCurrentState that = (ReportCurrentState) o;
                // Strings go through Objects.equals, so two null values compare equal; ints and
                // booleans compare with ==.
                if (Objects.equals(this.projectName, that.projectName) && this.tagTextId == that.tagTextId && this.tagColorId == that.tagColorId && this.imagesNumber == that.imagesNumber && Objects.equals(this.optimalAccuracyAsString, that.optimalAccuracyAsString) && this.showDepthPoint == that.showDepthPoint && this.showCameras == that.showCameras && this.showAccuracies == that.showAccuracies && this.showAccuraciesButton == that.showAccuraciesButton && this.showResetButton == that.showResetButton && this.showOptionButtons == that.showOptionButtons) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
