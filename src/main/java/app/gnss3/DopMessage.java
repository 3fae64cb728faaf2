/*
 * Value object for one frame of the DOP message kind, holding the raw text, header, class and id
 * bytes, length, seven DOP byte arrays and checksum, tagged with a MessageType. Unlike the other
 * message classes here, it takes messageType as the last constructor argument, compares it last in
 * equals and adds it last in hashCode. The checksum also goes through the same helpers as every
 * other array. equals stops at the first field that differs.
 */
package app.gnss3;

import hashing.HashMath;

import arrays.ClickAction;

import checks.Preconditions2;

import app.util.ByteMath;

public final class DopMessage {

    /**
     * Only messageType is null-checked; every array is kept by reference, so the caller must not
     * reuse a buffer it passed in.
     */
    public DopMessage(String raw, byte[] header, byte classMessage, byte idMessage, byte[] lengthMessage, byte[] geometricDOP, byte[] positionDOP, byte[] timeDOP, byte[] verticalDOP, byte[] horizontalDOP, byte[] northingDOP, byte[] eastingDOP, byte[] checkSum, MessageType messageType) {
        Preconditions2.checkNotNull(messageType, "messageType");
        this.raw = raw;
        this.header = header;
        this.classMessage = classMessage;
        this.idMessage = idMessage;
        this.lengthMessage = lengthMessage;
        this.geometricDOP = geometricDOP;
        this.positionDOP = positionDOP;
        this.timeDOP = timeDOP;
        this.verticalDOP = verticalDOP;
        this.horizontalDOP = horizontalDOP;
        this.northingDOP = northingDOP;
        this.eastingDOP = eastingDOP;
        this.checkSum = checkSum;
        this.messageType = messageType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DopMessage)) return false;
        DopMessage dopMessage = (DopMessage) other;
        if (!Preconditions2.areEqual(this.raw, dopMessage.raw)) return false;
        if (!Preconditions2.areEqual(this.header, dopMessage.header)) return false;
        // Single bytes are compared with != while strings and arrays go through
        // Preconditions2.areEqual.
        if (this.classMessage != dopMessage.classMessage) return false;
        if (this.idMessage != dopMessage.idMessage) return false;
        if (!Preconditions2.areEqual(this.lengthMessage, dopMessage.lengthMessage)) return false;
        if (!Preconditions2.areEqual(this.geometricDOP, dopMessage.geometricDOP)) return false;
        if (!Preconditions2.areEqual(this.positionDOP, dopMessage.positionDOP)) return false;
        if (!Preconditions2.areEqual(this.timeDOP, dopMessage.timeDOP)) return false;
        if (!Preconditions2.areEqual(this.verticalDOP, dopMessage.verticalDOP)) return false;
        if (!Preconditions2.areEqual(this.horizontalDOP, dopMessage.horizontalDOP)) return false;
        if (!Preconditions2.areEqual(this.northingDOP, dopMessage.northingDOP)) return false;
        if (!Preconditions2.areEqual(this.eastingDOP, dopMessage.eastingDOP)) return false;
        if (!Preconditions2.areEqual(this.checkSum, dopMessage.checkSum)) return false;
        return this.messageType == dopMessage.messageType;
    }

    @Override
    public int hashCode() {
        // The seed is raw's own hashCode times 31, so raw must be non-null to hash; for raw "ab"
        // it is (97*31+98)*31 = 3105*31 = 96255.
        int result = this.raw.hashCode() * 31;
        result = ClickAction.hashBytes(this.header, result, 31);
        result = ByteMath.hashByte(this.classMessage, result, 31);
        result = ByteMath.hashByte(this.idMessage, result, 31);
        result = ClickAction.hashBytes(this.lengthMessage, result, 31);
        result = ClickAction.hashBytes(this.geometricDOP, result, 31);
        result = ClickAction.hashBytes(this.positionDOP, result, 31);
        result = ClickAction.hashBytes(this.timeDOP, result, 31);
        result = ClickAction.hashBytes(this.verticalDOP, result, 31);
        result = ClickAction.hashBytes(this.horizontalDOP, result, 31);
        result = ClickAction.hashBytes(this.northingDOP, result, 31);
        result = ClickAction.hashBytes(this.eastingDOP, result, 31);
        // Here the checksum is folded in with hashBytes like the other arrays, instead of being
        // added through Arrays.hashCode.
        result = ClickAction.hashBytes(this.checkSum, result, 31);
        // The enum's identity-based hash is added last, so the value can differ between process
        // runs.
        return result + this.messageType.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("DOPMessage(raw=");
        builder.append(this.raw);
        builder.append(", header=");
        // Each appendBytes call is given the array and the label of the field after it, so labels
        // chain from call to call until ", messageType=" comes before the enum.
        HashMath.appendBytes(this.header, builder, ", classMessage=");
        builder.append(this.classMessage);
        builder.append(", idMessage=");
        builder.append(this.idMessage);
        builder.append(", lengthMessage=");
        HashMath.appendBytes(this.lengthMessage, builder, ", geometricDOP=");
        HashMath.appendBytes(this.geometricDOP, builder, ", positionDOP=");
        HashMath.appendBytes(this.positionDOP, builder, ", timeDOP=");
        HashMath.appendBytes(this.timeDOP, builder, ", verticalDOP=");
        HashMath.appendBytes(this.verticalDOP, builder, ", horizontalDOP=");
        HashMath.appendBytes(this.horizontalDOP, builder, ", northingDOP=");
        HashMath.appendBytes(this.northingDOP, builder, ", eastingDOP=");
        HashMath.appendBytes(this.eastingDOP, builder, ", checkSum=");
        HashMath.appendBytes(this.checkSum, builder, ", messageType=");
        builder.append(this.messageType);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Fields are public and final, but the arrays they point to stay mutable.
     */
    public final String raw;
    public final byte[] header;
    public final byte classMessage;
    public final byte idMessage;
    public final byte[] lengthMessage;
    public final byte[] geometricDOP;
    public final byte[] positionDOP;
    public final byte[] timeDOP;
    public final byte[] verticalDOP;
    public final byte[] horizontalDOP;
    public final byte[] northingDOP;
    public final byte[] eastingDOP;
    public final byte[] checkSum;
    public final MessageType messageType;
}
