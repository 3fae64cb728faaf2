// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package nf;

/**
 * A frame from the receiver that could not be read; the message names the reason, e.g.
 * IncompleteMessage when more bytes are needed.
 */
public class MessageParseException extends Exception {
    public MessageParseException(String reason) {
        super(reason);
    }
}
