package app.software;

import android.util.Log;

import coroutines.AbstractContextElement;
import coroutines.CoroutineContext2;

import tasks.ErrorHandler;

import v1.Preconditions2;

/**
 * Coroutine error handler that logs only the exception's message under "[SoftwareProcess]"; the
 * stack trace is not logged.
 */
public final class LoggingExceptionHandler extends AbstractContextElement implements ErrorHandler {

    public LoggingExceptionHandler(ErrorHandler.Key key) {
        super(key);
    }

    @Override 
    public void handleException(CoroutineContext2 context, Throwable exception) {
        Log.e("[SoftwareProcess]", Preconditions2.stringPlus("Throwable: ", exception.getMessage()));
    }
}
