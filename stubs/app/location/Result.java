// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package app.location;

/**
 * Outcome of a request: the bytes received, or the exception that ended it.
 */
public abstract class Result<T> {
    private Result() {
    }

    public static final class Success<T> extends Result<T> {
        public final T bytes;

        public Success(T bytes) {
            this.bytes = bytes;
        }
    }

    public static final class Failure<T> extends Result<T> {
        public final Exception exception;

        public Failure(Exception exception) {
            this.exception = exception;
        }
    }
}
