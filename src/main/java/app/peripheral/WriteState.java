package app.peripheral;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * State of an ongoing write: the last chunk sent and the readiness callback.
 */
public final class WriteState {
    /**
     * Last chunk passed to sendBytes. It is null until the first queued write.
     */
    public byte[] pendingBytes;

    public Function1<? super Boolean, Unit> onReady;

    public final GattPeripheral peripheral;

    public WriteState(GattPeripheral peripheral) {
        this.peripheral = peripheral;
    }
}
