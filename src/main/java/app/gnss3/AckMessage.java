/*
 * Value object for one acknowledgement frame that keeps both the raw text and the frame split into
 * header, class and id bytes, length, acknowledgement bytes and checksum, tagged with a
 * MessageType. equals compares messageType first and then every field in declaration order,
 * returning at the first mismatch. hashCode folds the same fields in the same order with
 * multiplier 31 through helper functions and adds the checksum hash last.
 */
package app.gnss3;

import app.tasks.PathUtils;

import hashing.HashMath;

import arrays.ClickAction;

import java.util.Arrays;

import checks.Preconditions2;

import app.util.ByteMath;

public final class AckMessage {

    /**
     * Only messageType is null-checked; raw and each array may be null and are stored by
     * reference, so later writes to a caller's array show through here.
     */
    public AckMessage(MessageType messageType, String raw, byte[] header, byte classMessage, byte idMessage, byte[] lengthMessage, byte acknowledgeStatus, byte acknowledgeId, byte[] checkSum) {
        Preconditions2.checkNotNull(messageType, "messageType");
        this.messageType = messageType;
        this.raw = raw;
        this.header = header;
        this.classMessage = classMessage;
        this.idMessage = idMessage;
        this.lengthMessage = lengthMessage;
        this.acknowledgeStatus = acknowledgeStatus;
        this.acknowledgeId = acknowledgeId;
        this.checkSum = checkSum;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AckMessage)) return false;
        AckMessage ackMessage = (AckMessage) other;
        if (this.messageType != ackMessage.messageType) return false;
        if (!Preconditions2.areEqual(this.raw, ackMessage.raw)) return false;
        if (!Preconditions2.areEqual(this.header, ackMessage.header)) return false;
        if (this.classMessage != ackMessage.classMessage) return false;
        if (this.idMessage != ackMessage.idMessage) return false;
        if (!Preconditions2.areEqual(this.lengthMessage, ackMessage.lengthMessage)) return false;
        if (this.acknowledgeStatus != ackMessage.acknowledgeStatus) return false;
        if (this.acknowledgeId != ackMessage.acknowledgeId) return false;
        return Preconditions2.areEqual(this.checkSum, ackMessage.checkSum);
    }

    @Override
    public int hashCode() {
        // Enum hashCode is identity-based, so this seed, and with it the whole hash, can differ
        // between process runs.
        int result = this.messageType.hashCode() * 31;
        result = PathUtils.hashString(this.raw, result, 31);
        result = ClickAction.hashBytes(this.header, result, 31);
        result = ByteMath.hashByte(this.classMessage, result, 31);
        result = ByteMath.hashByte(this.idMessage, result, 31);
        result = ClickAction.hashBytes(this.lengthMessage, result, 31);
        result = ByteMath.hashByte(this.acknowledgeStatus, result, 31);
        result = ByteMath.hashByte(this.acknowledgeId, result, 31);
        // The checksum is added, not multiplied in; Arrays.hashCode is content-based and gives 0
        // for a null array.
        return result + Arrays.hashCode(this.checkSum);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ACKMessage(messageType=");
        builder.append(this.messageType);
        builder.append(", raw=");
        builder.append(this.raw);
        builder.append(", header=");
        // The label of the following field is handed to appendBytes together with the array rather
        // than appended separately.
        HashMath.appendBytes(this.header, builder, ", classMessage=");
        builder.append(this.classMessage);
        builder.append(", idMessage=");
        builder.append(this.idMessage);
        builder.append(", lengthMessage=");
        HashMath.appendBytes(this.lengthMessage, builder, ", acknowledgeStatus=");
        builder.append(this.acknowledgeStatus);
        builder.append(", acknowledgeId=");
        builder.append(this.acknowledgeId);
        builder.append(", checkSum=");
        // Only the checksum is printed with Arrays.toString; for example, bytes 12 and -5 give
        // "[12, -5]".
        builder.append(Arrays.toString(this.checkSum));
        builder.append(')');
        return builder.toString();
    }

    public final MessageType messageType;
    public final String raw;
    public final byte[] header;
    public final byte classMessage;
    public final byte idMessage;
    public final byte[] lengthMessage;
    public final byte acknowledgeStatus;
    public final byte acknowledgeId;
    public final byte[] checkSum;
}
