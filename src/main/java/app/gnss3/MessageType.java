/*
 * Lists the receiver message kinds, each fixed to a class byte and an id byte, and precomputes
 * that pair as a two-byte array.
 */
package app.gnss3;

public enum MessageType {
    DOP((byte) 1, (byte) 4),
    PVT((byte) 1, (byte) 7),
    SFRBX((byte) 2, (byte) 19),
    RAWX((byte) 2, (byte) 21),
    ACK((byte) 5, (byte) 1),
    NAK((byte) 5, (byte) 0),
    /**
     * -117 is the signed byte for 139, since 139 - 256 = -117.
     */
    VALGET((byte) 6, (byte) -117);

    MessageType(byte classMessage, byte idMessage) {
        this.classMessage = classMessage;
        this.idMessage = idMessage;
        this.fullId = new byte[] { this.getClassMessage(), this.getIdMessage() };
    }

    private final byte classMessage;
    private final byte idMessage;
    private final byte[] fullId;

    public final byte getClassMessage() {
        return this.classMessage;
    }

    public final byte getIdMessage() {
        return this.idMessage;
    }

    /**
     * Every call returns the same array instance, e.g. {5, 1} for ACK, so a write into it affects
     * all later callers.
     */
    public final byte[] getFullId() {
        return this.fullId;
    }
}
