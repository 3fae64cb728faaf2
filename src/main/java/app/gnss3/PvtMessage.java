/*
 * Value object for one frame of the PVT message kind: raw text, header, class and id bytes,
 * length, satellite count, three velocity byte arrays and checksum, tagged with a MessageType.
 * equals tests messageType first and then each field in declaration order, returning false at the
 * first mismatch. hashCode starts from the enum's hash times 31, folds each further field in with
 * multiplier 31 through helper functions, and adds the checksum's Arrays.hashCode at the end.
 */
package app.gnss3;

import app.tasks.PathUtils;

import hashing.HashMath;

import arrays.ClickAction;

import java.util.Arrays;

import checks.Preconditions2;

import app.util.ByteMath;

public final class PvtMessage {
    /**
     * messageType is the only argument checked for null; raw and the arrays are kept as passed, by
     * reference.
     */
    public PvtMessage(MessageType messageType, String raw, byte[] header, byte classMessage, byte idMessage, byte[] lengthMessage, byte numberOfSatellites, byte[] nedNorthVelocity, byte[] nedEastVelocity, byte[] nedDownVelocity, byte[] checkSum) {
        Preconditions2.checkNotNull(messageType, "messageType");
        this.messageType = messageType;
        this.raw = raw;
        this.header = header;
        this.classMessage = classMessage;
        this.idMessage = idMessage;
        this.lengthMessage = lengthMessage;
        // Held as a signed Java byte, range -128 to 127; an unsigned frame value of 200 would read
        // here as -56.
        this.numberOfSatellites = numberOfSatellites;
        this.nedNorthVelocity = nedNorthVelocity;
        this.nedEastVelocity = nedEastVelocity;
        this.nedDownVelocity = nedDownVelocity;
        this.checkSum = checkSum;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PvtMessage)) return false;
        PvtMessage pvtMessage = (PvtMessage) other;
        if (this.messageType != pvtMessage.messageType) return false;
        if (!Preconditions2.areEqual(this.raw, pvtMessage.raw)) return false;
        if (!Preconditions2.areEqual(this.header, pvtMessage.header)) return false;
        if (this.classMessage != pvtMessage.classMessage) return false;
        if (this.idMessage != pvtMessage.idMessage) return false;
        if (!Preconditions2.areEqual(this.lengthMessage, pvtMessage.lengthMessage)) return false;
        // The satellite count is compared as a plain byte, while the velocity arrays use
        // Preconditions2.areEqual.
        if (this.numberOfSatellites != pvtMessage.numberOfSatellites) return false;
        if (!Preconditions2.areEqual(this.nedNorthVelocity, pvtMessage.nedNorthVelocity)) return false;
        if (!Preconditions2.areEqual(this.nedEastVelocity, pvtMessage.nedEastVelocity)) return false;
        if (!Preconditions2.areEqual(this.nedDownVelocity, pvtMessage.nedDownVelocity)) return false;
        return Preconditions2.areEqual(this.checkSum, pvtMessage.checkSum);
    }

    @Override
    public int hashCode() {
        // Enum hashCode is identity-based, so the result is not stable across process runs.
        int result = this.messageType.hashCode() * 31;
        result = PathUtils.hashString(this.raw, result, 31);
        result = ClickAction.hashBytes(this.header, result, 31);
        result = ByteMath.hashByte(this.classMessage, result, 31);
        result = ByteMath.hashByte(this.idMessage, result, 31);
        result = ClickAction.hashBytes(this.lengthMessage, result, 31);
        result = ByteMath.hashByte(this.numberOfSatellites, result, 31);
        result = ClickAction.hashBytes(this.nedNorthVelocity, result, 31);
        result = ClickAction.hashBytes(this.nedEastVelocity, result, 31);
        result = ClickAction.hashBytes(this.nedDownVelocity, result, 31);
        // Arrays.hashCode is content-based and returns 0 for a null checksum.
        return result + Arrays.hashCode(this.checkSum);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("PVTMessage(messageType=");
        builder.append(this.messageType);
        builder.append(", raw=");
        builder.append(this.raw);
        builder.append(", header=");
        HashMath.appendBytes(this.header, builder, ", classMessage=");
        builder.append(this.classMessage);
        builder.append(", idMessage=");
        builder.append(this.idMessage);
        builder.append(", lengthMessage=");
        // appendBytes receives each array along with the following label, so the satellite count
        // is appended right after it.
        HashMath.appendBytes(this.lengthMessage, builder, ", numberOfSatellites=");
        builder.append(this.numberOfSatellites);
        builder.append(", nedNorthVelocity=");
        HashMath.appendBytes(this.nedNorthVelocity, builder, ", nedEastVelocity=");
        HashMath.appendBytes(this.nedEastVelocity, builder, ", nedDownVelocity=");
        HashMath.appendBytes(this.nedDownVelocity, builder, ", checkSum=");
        // Only the checksum uses Arrays.toString, printing e.g. "[3, -1]" for bytes 3 and -1.
        builder.append(Arrays.toString(this.checkSum));
        builder.append(')');
        return builder.toString();
    }

    /**
     * Public final fields; the arrays they reference remain writable.
     */
    public final MessageType messageType;
    public final String raw;
    public final byte[] header;
    public final byte classMessage;
    public final byte idMessage;
    public final byte[] lengthMessage;
    public final byte numberOfSatellites;
    public final byte[] nedNorthVelocity;
    public final byte[] nedEastVelocity;
    public final byte[] nedDownVelocity;
    public final byte[] checkSum;
}
