// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package gnss.message;

import java.io.ByteArrayOutputStream;

/**
 * The raw frames read from the receiver, in arrival order. Parsers record each frame they read
 * and take back a tail that turned out to be a device status frame.
 */
public final class MessageBuffer {
    public static final MessageBuffer instance = new MessageBuffer();

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public synchronized void record(byte[] frame) {
        data.write(frame, 0, frame.length);
    }

    public synchronized byte[] bytes() {
        return data.toByteArray();
    }

    /** Removes the bytes from index from to index to, both included. */
    public synchronized void consume(int from, int to) {
        byte[] all = data.toByteArray();
        int start = Math.max(0, from);
        int end = Math.min(all.length - 1, to);
        if (start > end) {
            return;
        }
        data.reset();
        data.write(all, 0, start);
        data.write(all, end + 1, all.length - end - 1);
    }
}
