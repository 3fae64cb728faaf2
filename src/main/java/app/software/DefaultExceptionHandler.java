package app.software;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;


import logging.Logger2;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Used by fetchNextVersion's request coroutine, so uncaught errors from that request are logged
 * here.
 */
public final class DefaultExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public DefaultExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    // Uncaught errors are logged through the shared logger.
    @Override 
    public void handleException(CoroutineContext context, Throwable exception) {
        Logger2.INSTANCE.error(exception);
    }
}
