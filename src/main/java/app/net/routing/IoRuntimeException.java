/*
 * Carries an IOException as an unchecked exception, keeping it as the fixed cause and in the
 * mutable lastError field.
 */
package app.net.routing;

import java.io.IOException;

public final class IoRuntimeException extends RuntimeException {

    public final IOException cause;

    public IOException lastError;

    public IoRuntimeException(IOException lastError) {
        super(lastError);

        cause = lastError;
        this.lastError = lastError;
    }
}
