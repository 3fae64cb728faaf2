package app.gps2;

import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import java.util.List;

import logging.LogBuffer;

/**
 * Registered under the CoroutineExceptionHandler key, so the service scope routes uncaught
 * coroutine failures here.
 */
public final class ExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public ExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // The exception is written to standard error; the log buffer is only read.
        List<String> messages = LogBuffer.messages;
        exception.printStackTrace();
    }
}
