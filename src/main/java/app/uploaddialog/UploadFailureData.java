/*
 * Describes one upload failure for display: a required message, an integer error code, and the
 * withTimer and retry flags. It provides equality, hashing and toString over all four fields.
 */
package app.uploaddialog;

import hashing.HashMath;
import checks.Preconditions2;
public final class UploadFailureData {
    public String message;
    public int errorCode;
    public boolean withTimer;
    public boolean retry;

    public UploadFailureData(String message, int errorCode, boolean withTimer, boolean retry) {
        // Only the message is checked. errorCode accepts any int, and the two flags are
        // independent, so retry and withTimer can both be set.
        Preconditions2.checkNotNullParameter(message, "message");
        this.message = message;
        this.errorCode = errorCode;
        this.withTimer = withTimer;
        this.retry = retry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadFailureData)) {
            return false;
        }
        UploadFailureData other = (UploadFailureData) o;
        return Preconditions2.areEqual(this.message, other.message) && this.errorCode == other.errorCode && this.withTimer == other.withTimer && this.retry == other.retry;
    }

    @Override
    public int hashCode() {
        // The message's hash is multiplied by 31 and passed with errorCode to HashMath.combine,
        // then the two flags are added in order. If message is set to null after construction,
        // this line throws.
        int hash = HashMath.combine(this.errorCode, this.message.hashCode() * 31, 31);
        hash = (hash + (this.withTimer ? 1 : 0)) * 31;
        return hash + (this.retry ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UploadFailureData(message=");
        builder.append(this.message);
        builder.append(", errorCode=");
        builder.append(this.errorCode);
        builder.append(", withTimer=");
        builder.append(this.withTimer);
        builder.append(", retry=");
        builder.append(this.retry);
        builder.append(')');
        return builder.toString();
    }
}
