/*
 * A coroutine lambda body bound only to a GattPeripheral. Running it rethrows a failed resume
 * result, requires the peripheral to be non-null and completes with Unit without calling any
 * listener.
 */
package app.peripheral;

import java.util.Objects;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(
        c = "com.vigram.sdk.Peripheral.DefaultPeripheral$broadcastUpdate$1$4$1",
        m = "invokeSuspend",
        f = "DefaultPeripheral.kt"
)
public final class BroadcastUpdateEmptySignal extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GattPeripheral peripheral;

    public BroadcastUpdateEmptySignal(GattPeripheral peripheral, Continuation completion) {
        super(2, completion);
        this.peripheral = peripheral;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // create gives each run a fresh instance tied to the supplied continuation; invoke calls
        // create and then starts the body at once with Unit as the resume value.
        return (Continuation<Unit>) (Continuation) new BroadcastUpdateEmptySignal(peripheral, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((BroadcastUpdateEmptySignal) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Objects.requireNonNull(peripheral);

        return Unit.INSTANCE;
    }
}
