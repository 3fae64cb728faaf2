/*
 * Immutable summary of a project: its date, CRS string, horizontal and vertical accuracy, and
 * image and total byte sizes. The constructor passes date and both accuracies to checkNotNull
 * before storing anything, while crs may stay null. equals and hashCode cover all six fields.
 */
package app.capture;

import checks.Preconditions2;

public final class ProjectInfo {

    public final String date;

    public final String crs;

    public final Accuracy horizontalAccuracy;

    public final Accuracy verticalAccuracy;

    public final long imageSizeInByte;

    public final long totalSizeInByte;

    public ProjectInfo(
            String date,
            String crs,
            Accuracy horizontalAccuracy,
            Accuracy verticalAccuracy,
            long imageSizeInByte,
            long totalSizeInByte
    ) {

        // hashCode calls hashCode on these three fields directly, so it depends on these checks.
        Preconditions2.checkNotNull(date, "date");
        Preconditions2.checkNotNull(horizontalAccuracy, "horizontalAccuracy");
        Preconditions2.checkNotNull(verticalAccuracy, "verticalAccuracy");

        this.date = date;
        this.crs = crs;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.imageSizeInByte = imageSizeInByte;
        this.totalSizeInByte = totalSizeInByte;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;

        if (!(obj instanceof ProjectInfo)) return false;

        ProjectInfo other = (ProjectInfo) obj;

        if (!Preconditions2.equal(date, other.date)) return false;

        if (!Preconditions2.equal(crs, other.crs)) return false;

        if (!Preconditions2.equal(horizontalAccuracy, other.horizontalAccuracy)) return false;

        if (!Preconditions2.equal(verticalAccuracy, other.verticalAccuracy)) return false;

        if (this.imageSizeInByte != other.imageSizeInByte) return false;

        return this.totalSizeInByte == other.totalSizeInByte;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash = 31 * hash + this.date.hashCode();
        // crs is the only field not checked in the constructor, so it hashes as 0 when null.
        hash = 31 * hash + (this.crs == null ? 0 : this.crs.hashCode());
        hash = 31 * hash + this.horizontalAccuracy.hashCode();
        hash = 31 * hash + this.verticalAccuracy.hashCode();
        // Long.hashCode folds the high 32 bits into the low ones. For example, 5,000,000,000 is
        // 0x12A05F200, which gives 0x2A05F200 ^ 0x1 = 705,032,705.
        hash = 31 * hash + Long.hashCode(this.imageSizeInByte);
        hash = 31 * hash + Long.hashCode(this.totalSizeInByte);
        return hash;
    }

    @Override
    public String toString() {
        // Each Accuracy prints through its own toString, for example
        // horizontalAccuracy=Accuracy(value=0.02, isRtk=true).
        return "ProjectInfo" + "(date="

                + date + ", " + "crs=" + crs + ", " + "horizontalAccuracy=" + horizontalAccuracy + ", " + "verticalAccuracy=" + verticalAccuracy + ", " + "imageSizeInByte=" + imageSizeInByte + ", " + "totalSizeInByte=" + totalSizeInByte +

                ')';
    }

}
