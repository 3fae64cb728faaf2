/*
 * Callback taking a Boolean that sends the next pending data to the peripheral: each call polls at
 * most one chunk from the shared queue, sends it and records it in the write state, while a
 * missing or empty queue leads to a one-byte write instead. Draining the whole queue takes one
 * invocation per chunk.
 */
package app.peripheral;

import java.util.Collection;
import java.util.Queue;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class WriteQueueDrainer extends Lambda implements Function1 {

    public WriteQueueDrainer(Queue<byte[]> pendingChunks, GattPeripheral peripheral, WriteState state) {
        super(1);
        this.pendingChunks = pendingChunks;
        this.peripheral = peripheral;
        this.state = state;
    }

    public Object invoke(Object serviceReady) {
        // Unboxing means a null or non-Boolean argument throws before the write logic runs.
        this.invoke(((Boolean) serviceReady).booleanValue());
        return Unit.INSTANCE;
    }

    public final void invoke(boolean serviceReady) {
        Collection pending = this.pendingChunks;
        if (!((pending == null) || pending.isEmpty())) {
            byte[] chunk = this.pendingChunks.poll();
            // poll gives null when the queue has emptied since the check; nothing is sent then.
            if (chunk == null) {
                return;
            }

            var target = this.peripheral;
            WriteState writeState = this.state;
            PeripheralConfiguration config = target.config;
            target.sendBytes(chunk);
            // Recorded only after sendBytes returns, so if sending throws, pendingBytes keeps the
            // previous chunk.
            writeState.pendingBytes = chunk;
        } else {
            // Queue empty: write the single byte 101.
            var target = this.peripheral;
            byte[] payload = new byte[]{(byte) 101};
            target.sendBytes(payload);
        }
   }

    public final Queue<byte[]> pendingChunks;

    public final GattPeripheral peripheral;

    public final WriteState state;
}
