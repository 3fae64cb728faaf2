/*
 * Passes a battery reading from the device to the peripheral's battery listener inside a
 * coroutine; if no listener is set, the body just completes with Unit.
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
        c = "com.vigram.sdk.Peripheral.DefaultPeripheral$broadcastUpdate$1$3$1$1",
        m = "invokeSuspend",
        f = "DefaultPeripheral.kt"
)
public final class BroadcastUpdateRequestSignal extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DeviceStatus.Battery payload;
    public final GattPeripheral peripheral;

    public BroadcastUpdateRequestSignal(GattPeripheral peripheral, DeviceStatus.Battery payload, Continuation completion) {
        super(2, completion);
        this.peripheral = peripheral;
        this.payload = payload;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // A fresh instance per run keeps the same peripheral and battery reading and is tied to
        // the given continuation, so a finished lambda is not reused.
        return (Continuation<Unit>) (Continuation) new BroadcastUpdateRequestSignal(peripheral, payload, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((BroadcastUpdateRequestSignal) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Any failure delivered as the resume result is rethrown before the listener is looked up.
        ResultKt.throwOnFailure($result);
        // The listener is read at run time, so one registered after construction but before
        // running still receives the reading.
        Function1<? super DeviceStatus.Battery, Unit> batteryCallback = peripheral.onBatteryCallback;
        if (batteryCallback != null) {
            batteryCallback.invoke(payload);
        }
        return Unit.INSTANCE;
    }
}
