/*
 * Suspend block of arity two that, when run, checks its incoming result for a failure and that the
 * peripheral is non-null, then finishes with Unit without ever suspending. invoke builds a fresh
 * copy through create, bound to the given completion, and runs it straight away, so each call gets
 * its own continuation state.
 */
package app.peripheral;

import java.util.Objects;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Suspend block started by the configuration initializer of the default peripheral.
 */
@DebugMetadata(c = "com.vigram.sdk.Peripheral.DefaultPeripheral$configurationInitializer$1$initPeripheralConfiguration$1", f = "DefaultPeripheral.kt", l = {}, m = "invokeSuspend")
public final class ConfigInitContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public ConfigInitContinuation(GattPeripheral peripheral, Continuation<? super ConfigInitContinuation> $completion) {
        super(2, (Continuation) $completion);
        this.peripheral = peripheral;
    }

    public Object invoke(Object scope, Object completion) {
        return ((ConfigInitContinuation) (Continuation) this.create(scope, (Continuation<?>) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        java.lang.Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if the resumed result carries one, before any other check.
        ResultKt.throwOnFailure(result);
        // A null peripheral ends here with NullPointerException instead of completing.
        Objects.requireNonNull(peripheral);
        return Unit.INSTANCE;
    }

    // Copies only the peripheral into the new instance; the incoming value is not stored.
    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
        return (Continuation<Unit>) (Continuation<?>) new ConfigInitContinuation(this.peripheral, (Continuation<? super ConfigInitContinuation>)(Continuation<?>) $completion);
    }

    public final GattPeripheral peripheral;
}
