/*
 * Value object for one frame of the SFRBX message kind, pairing the complete frame bytes and raw
 * text with the split-out header, class and id bytes, length and checksum, tagged with a
 * MessageType. Its equals, hashCode and toString all follow the same field order, type first and
 * checksum last. equals returns at the first mismatch, and hashCode adds the checksum's content
 * hash after folding the rest with multiplier 31.
 */
package app.gnss3;

import app.tasks.PathUtils;

import hashing.HashMath;

import arrays.ClickAction;

import java.util.Arrays;

import checks.Preconditions2;

import app.util.ByteMath;

public final class SfrbxMessage {
    /**
     * Apart from the null check on messageType, arguments are stored as given; arrays are shared
     * with the caller, not copied.
     */
    public SfrbxMessage(MessageType messageType, byte[] byteArray, String raw, byte[] header, byte classMessage, byte idMessage, byte[] lengthMessage, byte[] checkSum) {
        Preconditions2.checkNotNull(messageType, "messageType");
        this.messageType = messageType;
        this.byteArray = byteArray;
        this.raw = raw;
        this.header = header;
        this.classMessage = classMessage;
        this.idMessage = idMessage;
        this.lengthMessage = lengthMessage;
        this.checkSum = checkSum;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SfrbxMessage)) return false;
        SfrbxMessage sfrbxMessage = (SfrbxMessage) other;
        if (this.messageType != sfrbxMessage.messageType) return false;
        if (!Preconditions2.areEqual(this.byteArray, sfrbxMessage.byteArray)) return false;
        if (!Preconditions2.areEqual(this.raw, sfrbxMessage.raw)) return false;
        if (!Preconditions2.areEqual(this.header, sfrbxMessage.header)) return false;
        if (this.classMessage != sfrbxMessage.classMessage) return false;
        if (this.idMessage != sfrbxMessage.idMessage) return false;
        if (!Preconditions2.areEqual(this.lengthMessage, sfrbxMessage.lengthMessage)) return false;
        return Preconditions2.areEqual(this.checkSum, sfrbxMessage.checkSum);
    }

    @Override
    public int hashCode() {
        // Seeded from the enum's identity hash times 31, so hashes vary from one process run to
        // the next.
        int result = this.messageType.hashCode() * 31;
        result = ClickAction.hashBytes(this.byteArray, result, 31);
        result = PathUtils.hashString(this.raw, result, 31);
        result = ClickAction.hashBytes(this.header, result, 31);
        result = ByteMath.hashByte(this.classMessage, result, 31);
        result = ByteMath.hashByte(this.idMessage, result, 31);
        result = ClickAction.hashBytes(this.lengthMessage, result, 31);
        // Arrays.hashCode reads the checksum's content and yields 0 for null.
        return result + Arrays.hashCode(this.checkSum);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SFRBXMessage(messageType=");
        builder.append(this.messageType);
        builder.append(", byteArray=");
        // appendBytes takes the array and the next field's label together.
        HashMath.appendBytes(this.byteArray, builder, ", raw=");
        builder.append(this.raw);
        builder.append(", header=");
        HashMath.appendBytes(this.header, builder, ", classMessage=");
        builder.append(this.classMessage);
        builder.append(", idMessage=");
        builder.append(this.idMessage);
        builder.append(", lengthMessage=");
        HashMath.appendBytes(this.lengthMessage, builder, ", checkSum=");
        // Only the checksum goes through Arrays.toString, giving e.g. "[1, 2]" for bytes 1 and 2.
        builder.append(Arrays.toString(this.checkSum));
        builder.append(')');
        return builder.toString();
    }

    /**
     * Fields cannot be reassigned, but array contents can still change.
     */
    public final MessageType messageType;
    public final byte[] byteArray;
    public final String raw;
    public final byte[] header;
    public final byte classMessage;
    public final byte idMessage;
    public final byte[] lengthMessage;
    public final byte[] checkSum;
}
