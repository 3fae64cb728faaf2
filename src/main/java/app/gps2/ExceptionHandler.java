package app.gps2;

import async.CoroutineExceptionHandler;

import coroutine.AbstractElement;
import coroutine.CoroutineContextBase;

import java.util.List;

import logging.LogBuffer;

/**
 * Registered under the CoroutineExceptionHandler key, so the service scope routes uncaught
 * coroutine failures here.
 */
public final class ExceptionHandler extends AbstractElement implements CoroutineExceptionHandler {
    public ExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public void handleException(CoroutineContextBase context, Throwable exception) {
        // The exception is swallowed; only the log buffer is read.
        List<String> messages = LogBuffer.messages;
    }
}
