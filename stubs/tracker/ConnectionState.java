// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package tracker;

/**
 * State of a link to the receiver or to a correction source. ERROR carries the text of the last
 * failure, set by whoever reports it.
 */
public enum ConnectionState {
    CONNECT,
    CONNECTING,
    DISCONNECTING,
    DISCONNECTED,
    ERROR,
    OTHER;

    private String message = "";

    public ConnectionState setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return this.message;
    }
}
