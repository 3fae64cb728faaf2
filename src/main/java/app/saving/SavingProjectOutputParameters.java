/*
 * Reports the state of a project-saving run: whether it finished, a progress value, a title and
 * body text, and three durations. Title and body must be non-null, and the numbers are stored
 * unchecked. equals, hashCode and toString compare, hash and print all seven fields in declaration
 * order.
 */
package app.saving;

import hashing.HashMath;

import hashing.StringHash;

import checks.Preconditions2;

public final class SavingProjectOutputParameters {
    public final boolean finish;
    /**
     * progress is stored as given; no 0 to 100 or other range is enforced here.
     */
    public final int progress;
    public final String progressTitle;
    public final String progressBody;
    /**
     * The three durations are longs stored unchecked; this class does not fix their unit.
     */
    public final long savingProjectDuration;
    public final long savingPlyDuration;
    public final long tagImagesDuration;

    /**
     * Throws through Preconditions2 if progressTitle or progressBody is null, before any field is
     * assigned.
     */
    public SavingProjectOutputParameters(boolean finish, int progress, String progressTitle, String progressBody, long savingProjectDuration, long savingPlyDuration, long tagImagesDuration) {
        Preconditions2.checkNotNull(progressTitle, "progressTitle");
        Preconditions2.checkNotNull(progressBody, "progressBody");
        this.finish = finish;
        this.progress = progress;
        this.progressTitle = progressTitle;
        this.progressBody = progressBody;
        this.savingProjectDuration = savingProjectDuration;
        this.savingPlyDuration = savingPlyDuration;
        this.tagImagesDuration = tagImagesDuration;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SavingProjectOutputParameters)) {
            return false;
        }
        SavingProjectOutputParameters savingProjectOutputParameters = (SavingProjectOutputParameters) obj;
        if (this.finish != savingProjectOutputParameters.finish) {
            return false;
        }
        if (this.progress != savingProjectOutputParameters.progress) {
            return false;
        }
        if (!Preconditions2.areEqual(this.progressTitle, savingProjectOutputParameters.progressTitle)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.progressBody, savingProjectOutputParameters.progressBody)) {
            return false;
        }
        if (this.savingProjectDuration != savingProjectOutputParameters.savingProjectDuration) {
            return false;
        }
        if (this.savingPlyDuration != savingProjectOutputParameters.savingPlyDuration) {
            return false;
        }
        if (this.tagImagesDuration != savingProjectOutputParameters.tagImagesDuration) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Starts from 31 when finished and from 0 otherwise, then folds the rest with multiplier
        // 31; Long.hashCode mixes the high and low 32 bits, so a duration of 5000 hashes to 5000.
        int hashCode = (this.finish ? 1 : 0) * 31;
        int hashCode2 = HashMath.combine(this.progress, hashCode, 31);
        int hashCode3 = StringHash.addHash(this.progressTitle, hashCode2, 31);
        int hashCode4 = StringHash.addHash(this.progressBody, hashCode3, 31);
        int hashCode5 = (Long.hashCode(this.savingProjectDuration) + hashCode4) * 31;
        int hashCode6 = (Long.hashCode(this.savingPlyDuration) + hashCode5) * 31;
        // The last duration is added without a trailing multiply by 31.
        return Long.hashCode(this.tagImagesDuration) + hashCode6;
    }

    /**
     * Prints all seven fields as SavingProjectOutputParameters(name=value, ...) in declaration
     * order.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("SavingProjectOutputParameters(finish=");
        builder.append(this.finish);
        builder.append(", progress=");
        builder.append(this.progress);
        builder.append(", progressTitle=");
        builder.append(this.progressTitle);
        builder.append(", progressBody=");
        builder.append(this.progressBody);
        builder.append(", savingProjectDuration=");
        builder.append(this.savingProjectDuration);
        builder.append(", savingPlyDuration=");
        builder.append(this.savingPlyDuration);
        builder.append(", tagImagesDuration=");
        builder.append(this.tagImagesDuration);
        builder.append(')');
        return builder.toString();
    }
}
