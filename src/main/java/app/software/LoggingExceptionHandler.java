/*
 * A coroutine exception handler that logs only the exception's message under the
 * "[SoftwareProcess]" tag, without a stack trace. InstallSoftwareCoroutine attaches it to the
 * download coroutine.
 */
package app.software;

import android.util.Log;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import checks.Preconditions2;

public final class LoggingExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public LoggingExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override 
    public void handleException(CoroutineContext context, Throwable exception) {
        Log.e("[SoftwareProcess]", Preconditions2.stringPlus("Throwable: ", exception.getMessage()));
    }
}
