// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package r8;

import java.util.HashSet;
import java.util.Set;

/**
 * Recognises the receiver's own status frames: the first byte names the frame type and each
 * frame of a type has a fixed length.
 */
public final class DeviceMessageReader {
    private final Set<Byte> messageTypes = new HashSet<>();

    public DeviceMessageReader() {
        messageTypes.add((byte) 1);
        messageTypes.add((byte) 2);
    }

    public Set<Byte> getMessageTypes() {
        return messageTypes;
    }

    public boolean matches(byte[] data, byte type, int length) {
        return data.length == length && data[0] == type;
    }
}
