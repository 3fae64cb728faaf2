package app.network;

import kotlin.coroutines.CoroutineContext;

import java.util.List;

import logging.LogBuffer;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ErrorReportHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler
{
    /**
     * As in ErrorLogHandler, the key goes to the superclass and there is no other state.
     */
    public ErrorReportHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    // Swallows the exception; nothing is reported.
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        List<String> entries = LogBuffer.entries;
    }
}
