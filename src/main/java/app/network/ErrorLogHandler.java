/*
 * A coroutine context element that receives exceptions not caught inside coroutines and passes
 * each throwable to Logger2's error method, ignoring the context; the key given to the constructor
 * identifies the element.
 */
package app.network;

import kotlin.coroutines.CoroutineContext;

import java.util.List;

import logging.LogBuffer;
import logging.Logger2;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ErrorLogHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler
{
    public ErrorLogHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    // Logs the exception through the shared logger.
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        List<String> entries = LogBuffer.entries;
        Logger2.INSTANCE.error(exception);
    }
}
