/*
 * Holds upload progress counters: images uploaded against local images, projects uploaded against
 * total projects, and an isProcessing flag. It provides equality, hashing and toString over all
 * five fields.
 */
package app.uploaddialog;

import hashing.HashMath;
public final class UploadProgress {
    public int imagesUploadedCount;
    public int totalLocalImagesCount;
    public int projectsUploadedCount;
    public int totalProjectsCount;
    public boolean isProcessing;

    public UploadProgress(int imagesUploadedCount, int totalLocalImagesCount, int projectsUploadedCount, int totalProjectsCount, boolean isProcessing) {
        // No relation between counts and totals is enforced, so values such as 5 uploaded of 3
        // total, or negative counts, are kept as given. Nothing here prevents a zero total when a
        // fraction is computed from these values.
        this.imagesUploadedCount = imagesUploadedCount;
        this.totalLocalImagesCount = totalLocalImagesCount;
        this.projectsUploadedCount = projectsUploadedCount;
        this.totalProjectsCount = totalProjectsCount;
        this.isProcessing = isProcessing;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadProgress)) {
            return false;
        }
        UploadProgress other = (UploadProgress) o;
        return this.imagesUploadedCount == other.imagesUploadedCount && this.totalLocalImagesCount == other.totalLocalImagesCount && this.projectsUploadedCount == other.projectsUploadedCount && this.totalProjectsCount == other.totalProjectsCount && this.isProcessing == other.isProcessing;
    }

    @Override
    public int hashCode() {
        // The nested HashMath.combine calls take the fields innermost first. imagesUploadedCount
        // is multiplied by 31, then totalLocalImagesCount, projectsUploadedCount and
        // totalProjectsCount each go in with multiplier 31, and the flag adds 1 or 0 at the end.
        int hash = HashMath.combine(this.totalProjectsCount, HashMath.combine(this.projectsUploadedCount, HashMath.combine(this.totalLocalImagesCount, Integer.hashCode(this.imagesUploadedCount) * 31, 31), 31), 31);
        return hash + (this.isProcessing ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UploadProgress(imagesUploadedCount=");
        builder.append(this.imagesUploadedCount);
        builder.append(", totalLocalImagesCount=");
        builder.append(this.totalLocalImagesCount);
        builder.append(", projectsUploadedCount=");
        builder.append(this.projectsUploadedCount);
        builder.append(", totalProjectsCount=");
        builder.append(this.totalProjectsCount);
        builder.append(", isProcessing=");
        builder.append(this.isProcessing);
        builder.append(')');
        return builder.toString();
    }
}
