/*
 * A coroutine context element that takes exceptions not caught inside coroutines and forwards each
 * throwable to Logger2's error method; the context is not consulted, and the constructor's key
 * registers the element.
 */
package app.network;

import kotlin.coroutines.CoroutineContext;

import java.util.List;

import logging.LogBuffer;
import logging.Logger2;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ErrorReportHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler
{
    public ErrorReportHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    // Logs the exception through the shared logger.
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        List<String> entries = LogBuffer.entries;
        Logger2.INSTANCE.error(exception);
    }
}
