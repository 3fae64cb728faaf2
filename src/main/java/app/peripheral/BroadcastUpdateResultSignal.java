/*
 * Hands one NMEA sentence from the device to two listeners on the peripheral inside a coroutine:
 * first the response listener, then the fix listener, each only if set. Both receive the same
 * sentence object.
 */
package app.peripheral;

import gga.NmeaSentence;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

@DebugMetadata(
        c = "com.vigram.sdk.Peripheral.DefaultPeripheral$broadcastUpdate$1$2$1",
        m = "invokeSuspend",
        f = "DefaultPeripheral.kt"
)
public final class BroadcastUpdateResultSignal extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NmeaSentence payload;
    public final GattPeripheral peripheral;

    public BroadcastUpdateResultSignal(GattPeripheral peripheral, NmeaSentence payload, Continuation completion) {
        super(2, completion);
        this.peripheral = peripheral;
        this.payload = payload;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Copies carry the same peripheral and sentence, bound to the continuation that invoke
        // passes in.
        return (Continuation<Unit>) (Continuation) new BroadcastUpdateResultSignal(peripheral, payload, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((BroadcastUpdateResultSignal) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // A failed resume result is rethrown here, so neither listener runs.
        ResultKt.throwOnFailure($result);
        Function1<? super NmeaSentence, Unit> responseCallback = peripheral.onResponseCallback;
        if (responseCallback != null) {
            // If this listener throws, the exception leaves invokeSuspend and the fix listener
            // below is not called.
            responseCallback.invoke(payload);
        }
        Function1 fixCallback = peripheral.onFixCallback;
        if (fixCallback != null) {
            fixCallback.invoke(payload);
        }
        return Unit.INSTANCE;
    }
}
