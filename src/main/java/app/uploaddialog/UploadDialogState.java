/*
 * Holds the whole upload dialog state: the upload and resume flags, the header texts, the
 * progress, the dataset kind flags, the per-tab data objects and the project location. The tab
 * objects are nested values, so equals and hashCode here call into their own implementations.
 * JalneRaTabData.needsLocalization reads isNewDataset and isUploading from this class. All fields
 * are public and not final, and two setters keep the non-null rule for subTitle and
 * filesNumberDescription.
 */
package app.uploaddialog;

import android.location.Location;

import app.tasks.PathUtils;

import checks.Preconditions2;
public final class UploadDialogState {
    public boolean isUploading;
    public boolean isResuming;
    public String title;
    public String subTitle;
    public String filesNumberDescription;
    public UploadProgress uploadProgress;
    /**
     * isNewDataset together with isUploading decides JalneRaTabData.needsLocalization.
     */
    public boolean isNewDataset;
    /**
     * isDsm and isOrtho are independent flags, and nothing here stops both from being true or both
     * false.
     */
    public boolean isDsm;
    public boolean isOrtho;
    /**
     * The four tab objects are held by reference. Changes made through other holders, such as
     * adding a site to SiteTabData's list, therefore also change this state's equals and hashCode.
     */
    public CrsTabData crsTabData;
    public MarkingTabData markingTabData;
    public JalneRaTabData jalneRaTabData;
    public SiteTabData siteTabData;
    public Location projectLocation;

    public UploadDialogState(boolean isUploading, boolean isResuming, String title, String subTitle, String filesNumberDescription, UploadProgress uploadProgress, boolean isNewDataset, boolean isDsm, boolean isOrtho, CrsTabData crsTabData, MarkingTabData markingTabData, JalneRaTabData jalneRaTabData, SiteTabData siteTabData, Location projectLocation) {
        // Only the three header strings are checked. A null passed for a tab object that hashCode
        // dereferences fails only later, when the state is hashed.
        Preconditions2.checkNotNullParameter(title, "title");
        Preconditions2.checkNotNullParameter(subTitle, "subTitle");
        Preconditions2.checkNotNullParameter(filesNumberDescription, "filesNumberDescription");
        this.isUploading = isUploading;
        this.isResuming = isResuming;
        this.title = title;
        this.subTitle = subTitle;
        this.filesNumberDescription = filesNumberDescription;
        // May be null when no upload progress is known.
        this.uploadProgress = uploadProgress;
        this.isNewDataset = isNewDataset;
        this.isDsm = isDsm;
        this.isOrtho = isOrtho;
        this.crsTabData = crsTabData;
        this.markingTabData = markingTabData;
        this.jalneRaTabData = jalneRaTabData;
        this.siteTabData = siteTabData;
        this.projectLocation = projectLocation;
    }

    public final void setFilesNumberDescription(String str) {
        // The setters reject null, but the public fields themselves can still be assigned null
        // directly, and only writes through these setters are checked.
        Preconditions2.checkNotNullParameter(str, "<set-?>");
        this.filesNumberDescription = str;
    }

    public final void setSubTitle(String str) {
        Preconditions2.checkNotNullParameter(str, "<set-?>");
        this.subTitle = str;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadDialogState)) {
            return false;
        }
        UploadDialogState other = (UploadDialogState) o;
        // Compares all fourteen fields, so any change, even a single count inside uploadProgress,
        // makes a new state unequal to the old one.
        return this.isUploading == other.isUploading && this.isResuming == other.isResuming && Preconditions2.areEqual(this.title, other.title) && Preconditions2.areEqual(this.subTitle, other.subTitle) && Preconditions2.areEqual(this.filesNumberDescription, other.filesNumberDescription) && Preconditions2.areEqual(this.uploadProgress, other.uploadProgress) && this.isNewDataset == other.isNewDataset && this.isDsm == other.isDsm && this.isOrtho == other.isOrtho && Preconditions2.areEqual(this.crsTabData, other.crsTabData) && Preconditions2.areEqual(this.markingTabData, other.markingTabData) && Preconditions2.areEqual(this.jalneRaTabData, other.jalneRaTabData) && Preconditions2.areEqual(this.siteTabData, other.siteTabData) && Preconditions2.areEqual(this.projectLocation, other.projectLocation);
    }

    /**
     * Every field is mutable and all of them feed this hash, so a state stored in a hash-based
     * collection must not be changed while it is stored.
     */
    @Override
    public int hashCode() {
        // Booleans contribute 1 or 0, and each step multiplies the running value by 31. The three
        // strings are folded in through PathUtils.combineHash with that running value.
        int hash = (this.isUploading ? 1 : 0) * 31;
        hash = (hash + (this.isResuming ? 1 : 0)) * 31;
        hash = PathUtils.combineHash(this.title, hash, 31);
        hash = PathUtils.combineHash(this.subTitle, hash, 31);
        hash = PathUtils.combineHash(this.filesNumberDescription, hash, 31);
        UploadProgress uploadProgress = this.uploadProgress;
        hash = (hash + (uploadProgress == null ? 0 : uploadProgress.hashCode())) * 31;
        hash = (hash + (this.isNewDataset ? 1 : 0)) * 31;
        hash = (hash + (this.isDsm ? 1 : 0)) * 31;
        hash = (hash + (this.isOrtho ? 1 : 0)) * 31;
        // crsTabData, jalneRaTabData and siteTabData are dereferenced directly, so
        // hashCode requires them to be non-null. uploadProgress, markingTabData and
        // projectLocation may be null and then hash as 0.
        hash = (this.crsTabData.hashCode() + hash) * 31;
        MarkingTabData markingTabData = this.markingTabData;
        hash = (hash + (markingTabData == null ? 0 : markingTabData.hashCode())) * 31;
        hash = (this.jalneRaTabData.hashCode() + hash) * 31;
        hash = (this.siteTabData.hashCode() + hash) * 31;
        Location location = this.projectLocation;
        return hash + (location != null ? location.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UploadDialogState(isUploading=");
        builder.append(this.isUploading);
        builder.append(", isResuming=");
        builder.append(this.isResuming);
        builder.append(", title=");
        builder.append(this.title);
        builder.append(", subTitle=");
        builder.append(this.subTitle);
        builder.append(", filesNumberDescription=");
        builder.append(this.filesNumberDescription);
        builder.append(", uploadProgress=");
        builder.append(this.uploadProgress);
        builder.append(", isNewDataset=");
        builder.append(this.isNewDataset);
        builder.append(", isDsm=");
        builder.append(this.isDsm);
        builder.append(", isOrtho=");
        builder.append(this.isOrtho);
        builder.append(", crsTabData=");
        builder.append(this.crsTabData);
        builder.append(", markingTabData=");
        builder.append(this.markingTabData);
        builder.append(", jalneRaTabData=");
        builder.append(this.jalneRaTabData);
        builder.append(", siteTabData=");
        builder.append(this.siteTabData);
        builder.append(", projectLocation=");
        builder.append(this.projectLocation);
        builder.append(')');
        return builder.toString();
    }
}
