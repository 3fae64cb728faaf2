/*
 * Forwards a device's version information to the peripheral's navigation listener inside a
 * coroutine, if a listener is registered; with none set, the call does nothing beyond completing.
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
        c = "com.vigram.sdk.Peripheral.DefaultPeripheral$broadcastUpdate$1$3$2$2",
        m = "invokeSuspend",
        f = "DefaultPeripheral.kt"
)
public final class BroadcastUpdateFeedbackSignal extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DeviceStatus.VersionInfo payload;
    public final GattPeripheral peripheral;

    /**
     * The payload is fixed at construction and carried unchanged into every copy that create
     * makes.
     */
    public BroadcastUpdateFeedbackSignal(GattPeripheral peripheral, DeviceStatus.VersionInfo payload, Continuation completion) {
        super(2, completion);
        this.peripheral = peripheral;
        this.payload = payload;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new BroadcastUpdateFeedbackSignal(peripheral, payload, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // Builds a copy bound to the continuation passed as the second argument and runs it
        // straight away with Unit as the resume value.
        return ((BroadcastUpdateFeedbackSignal) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // A failed resume result is rethrown here, so the listener is not called for it.
        ResultKt.throwOnFailure($result);
        Function1<? super DeviceStatus.VersionInfo, Unit> navigationCallback = peripheral.onNavigationCallback;
        if (navigationCallback != null) {
            navigationCallback.invoke(payload);
        }
        return Unit.INSTANCE;
    }
}
