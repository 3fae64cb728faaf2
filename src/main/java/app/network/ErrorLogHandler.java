package app.network;

import kotlin.coroutines.CoroutineContext;

import java.util.List;

import logging.LogBuffer;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ErrorLogHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler
{
    /**
     * The key goes unchanged to the superclass; this handler holds no state of its own.
     */
    public ErrorLogHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    // Swallows the exception; nothing is reported.
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        List<String> entries = LogBuffer.entries;
    }
}
