/*
 * A Kotlin coroutine lambda body bound to a GattPeripheral and a DeviceStatus payload. When run,
 * it rethrows a failed resume result, requires the peripheral to be non-null and completes with
 * Unit, without touching any callback. create and invoke follow the same pattern as the other
 * broadcast-update lambdas in this package.
 */
package app.peripheral;

import java.util.Objects;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import tracker.DeviceStatus;

@DebugMetadata(
        c = "com.vigram.sdk.Peripheral.DefaultPeripheral$broadcastUpdate$1$3$4",
        m = "invokeSuspend",
        f = "DefaultPeripheral.kt"
)
public final class BroadcastUpdateCompleteSignal extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DeviceStatus payload;
    public final GattPeripheral peripheral;

    public BroadcastUpdateCompleteSignal(GattPeripheral peripheral, DeviceStatus payload, Continuation completion) {
        super(2, completion);
        this.peripheral = peripheral;
        this.payload = payload;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Each run gets a fresh instance tied to the given continuation, carrying over the
        // peripheral and payload.
        return (Continuation<Unit>) (Continuation) new BroadcastUpdateCompleteSignal(peripheral, payload, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((BroadcastUpdateCompleteSignal) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Objects.requireNonNull(peripheral);

        return Unit.INSTANCE;
    }
}
