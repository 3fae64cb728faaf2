/*
 * Delivers one measurement from the device to the peripheral's pending write listener inside a
 * coroutine; when no listener is set, the body only completes with Unit.
 */
package app.peripheral;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import tracker.DeviceStatus;

@DebugMetadata(
        c = "com.vigram.sdk.Peripheral.DefaultPeripheral$broadcastUpdate$1$3$3$1",
        m = "invokeSuspend",
        f = "DefaultPeripheral.kt"
)
public final class BroadcastUpdateUnitSignal extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DeviceStatus.Measurement payload;
    public final GattPeripheral peripheral;

    public BroadcastUpdateUnitSignal(GattPeripheral peripheral, DeviceStatus.Measurement payload, Continuation completion) {
        super(2, completion);
        this.peripheral = peripheral;
        this.payload = payload;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Each run uses a new instance tied to the given continuation, holding the same peripheral
        // and measurement.
        return (Continuation<Unit>) (Continuation) new BroadcastUpdateUnitSignal(peripheral, payload, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((BroadcastUpdateUnitSignal) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        // This body leaves pendingWriteCallback in place after calling it, unlike the one-shot
        // callbacks cleared in BroadcastUpdateDataDispatch, so it receives every measurement
        // dispatched while it stays set.
        Function1 writeCallback = peripheral.pendingWriteCallback;
        if (writeCallback != null) {
            writeCallback.invoke(payload);
        }

        return Unit.INSTANCE;
    }
}
