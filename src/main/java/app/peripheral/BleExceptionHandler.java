/*
 * Coroutine exception handler, registered under the key given to its constructor, that turns an
 * uncaught exception into one text line on the peripheral's logger; with no logger the exception
 * is dropped.
 */
package app.peripheral;

import checks.Preconditions2;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import peripheral.logger.PeripheralLogger;

public final class BleExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public BleExceptionHandler(CoroutineExceptionHandler.Key key, GattPeripheral peripheral) {
        super((key));
        this.peripheral = peripheral;
    }

    public void handleException(CoroutineContext context, Throwable exception) {
        PeripheralLogger logger = this.peripheral.logger;
        if (logger != null) {
            // Throwable.toString already includes the message, so an IllegalStateException with
            // message x yields "BLE, java.lang.IllegalStateException: x : x", and one with no
            // message yields "BLE, java.lang.IllegalStateException : null".
            StringBuilder msg = new StringBuilder("BLE, ").append(exception).append(" : ").append(exception.getMessage());
            String txt = msg.toString();
            Preconditions2.checkNotNull(txt, "string");
            logger.appendText(txt);
        }
    }

    public final GattPeripheral peripheral;
}
