package app.auth;

/**
 * Outcome of an account request: whether the server accepted it and, when it did not, the
 * message it gave (null when it gave none).
 */
public class RequestResult {

    public final boolean success;

    public final String message;

    public RequestResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
