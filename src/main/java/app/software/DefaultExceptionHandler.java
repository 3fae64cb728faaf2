package app.software;

import coroutines.AbstractContextElement;
import coroutines.CoroutineContext2;

import java.util.List;

import logging.LogBuffer;

import tasks.ErrorHandler;

/**
 * Used by fetchNextVersion's request coroutine, so uncaught errors from that request are swallowed
 * here.
 */
public final class DefaultExceptionHandler extends AbstractContextElement implements ErrorHandler {

    public DefaultExceptionHandler(ErrorHandler.Key key) {
        super(key);
    }

    // Uncaught errors are not reported.
    @Override 
    public void handleException(CoroutineContext2 context, Throwable exception) {
        List<String> logBuffer = LogBuffer.lines;
    }
}
