/*
 * A coroutine lambda body that reports an established connection to the peripheral's sequencer by
 * calling its connectedCallback with true, when one is registered. invoke builds a fresh copy
 * through create for the given continuation and runs it at once with Unit as the resume value.
 */
package app.peripheral;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

@DebugMetadata(
        c = "com.vigram.sdk.Peripheral.DefaultPeripheral$broadcastUpdate$1$1",
        m = "invokeSuspend",
        f = "DefaultPeripheral.kt"
)
public final class BroadcastUpdateConnectedSignal extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GattPeripheral peripheral;

    public BroadcastUpdateConnectedSignal(GattPeripheral peripheral, Continuation completion) {
        super(2, completion);
        this.peripheral = peripheral;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new BroadcastUpdateConnectedSignal(peripheral, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((BroadcastUpdateConnectedSignal) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // A failure passed in as the resume result is rethrown here, before any callback runs.
        ResultKt.throwOnFailure($result);
        // peripheral and its sequencer must both be non-null; only the callback itself may be
        // absent.
        Function1<? super Boolean, Unit> connectedCallback = peripheral.sequencer.connectedCallback;
        if (connectedCallback != null) {
            connectedCallback.invoke(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
