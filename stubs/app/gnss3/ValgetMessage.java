// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package app.gnss3;

/**
 * A UBX configuration read reply: one key and the value the receiver holds for it.
 */
public final class ValgetMessage {
    public final MessageType messageType;
    public final String raw;
    public final byte[] header;
    public final byte classMessage;
    public final byte idMessage;
    public final byte[] lengthMessage;
    public final byte version;
    public final byte layer;
    public final byte[] position;
    public final byte[] key;
    public final byte[] value;
    public final byte[] checkSum;

    public ValgetMessage(MessageType messageType, String raw, byte[] header, byte classMessage, byte idMessage,
                         byte[] lengthMessage, byte version, byte layer, byte[] position, byte[] key, byte[] value,
                         byte[] checkSum) {
        this.messageType = messageType;
        this.raw = raw;
        this.header = header;
        this.classMessage = classMessage;
        this.idMessage = idMessage;
        this.lengthMessage = lengthMessage;
        this.version = version;
        this.layer = layer;
        this.position = position;
        this.key = key;
        this.value = value;
        this.checkSum = checkSum;
    }
}
