/*
 * Holds the state of the JalneRa tab: whether the list is empty, the selected PositionStats, the
 * PositionStats for the cloud site, and whether the cloud-site load is still running.
 * needsLocalization combines this state with two UploadDialogState flags. The rest is value
 * equality, hashing and toString over all four fields.
 */
package app.uploaddialog;

import app.site.PositionStats;

import checks.Preconditions2;
public final class JalneRaTabData {
    public boolean isListEmpty;
    public PositionStats jalneRaSelected;
    public PositionStats jalneRaForCloudSite;
    public boolean isLoadingJalneRaFromCloudSite;

    public JalneRaTabData(boolean isListEmpty, PositionStats jalneRaSelected, PositionStats jalneRaForCloudSite, boolean isLoadingJalneRaFromCloudSite) {
        this.isListEmpty = isListEmpty;
        this.jalneRaSelected = jalneRaSelected;
        this.jalneRaForCloudSite = jalneRaForCloudSite;
        this.isLoadingJalneRaFromCloudSite = isLoadingJalneRaFromCloudSite;
    }

    /**
     * uploadDialogState must be non-null. The result is true for a new dataset that is not
     * uploading, or when no cloud-site localization is loaded and none is loading. An instance
     * with jalneRaForCloudSite null and isLoadingJalneRaFromCloudSite false always returns true.
     */
    public final boolean needsLocalization(UploadDialogState uploadDialogState) {
        // Example: for a new dataset that is already uploading, the first test fails. The answer
        // is then false when a cloud-site result is present, and true when there is no result and
        // no load running.
        return (uploadDialogState.isNewDataset && !uploadDialogState.isUploading) || (!this.isLoadingJalneRaFromCloudSite && this.jalneRaForCloudSite == null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JalneRaTabData)) {
            return false;
        }
        JalneRaTabData other = (JalneRaTabData) o;
        return this.isListEmpty == other.isListEmpty && Preconditions2.areEqual(this.jalneRaSelected, other.jalneRaSelected) && Preconditions2.areEqual(this.jalneRaForCloudSite, other.jalneRaForCloudSite) && this.isLoadingJalneRaFromCloudSite == other.isLoadingJalneRaFromCloudSite;
    }

    @Override
    public int hashCode() {
        int hash = (this.isListEmpty ? 1 : 0) * 31;
        PositionStats positionStats = this.jalneRaSelected;
        // Either PositionStats field may be null, and a null field contributes 0 before the next
        // multiply by 31.
        hash = (hash + (positionStats == null ? 0 : positionStats.hashCode())) * 31;
        PositionStats cloudJalneRa = this.jalneRaForCloudSite;
        hash = (hash + (cloudJalneRa == null ? 0 : cloudJalneRa.hashCode())) * 31;
        return hash + (this.isLoadingJalneRaFromCloudSite ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("JalneRaTabData(isListEmpty=");
        builder.append(this.isListEmpty);
        builder.append(", jalneRaSelected=");
        builder.append(this.jalneRaSelected);
        builder.append(", jalneRaForCloudSite=");
        builder.append(this.jalneRaForCloudSite);
        builder.append(", isLoadingJalneRaFromCloudSite=");
        builder.append(this.isLoadingJalneRaFromCloudSite);
        builder.append(')');
        return builder.toString();
    }
}
