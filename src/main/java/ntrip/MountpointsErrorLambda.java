/*
 * Coroutine body that reports a failed mountpoint fetch to a caller's callback, passing a null
 * list and the failure's exception message as text. create copies the captured callback and result
 * into a fresh instance bound to the given continuation. invoke runs that instance at once with
 * Unit.
 */
package ntrip;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;


import kotlin.coroutines.jvm.internal.DebugMetadata;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import app.location.Result;

import kotlin.Unit;

@DebugMetadata(c = "com.vigram.sdk.NTRIP.DefaultNtripService$mountpoints$1$1$2", f = "DefaultNtripService.kt", l = {}, m = "invokeSuspend")
public final class MountpointsErrorLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Result<byte[]> $result;
    public final Function2<List<Mountpoint>, String, Unit> $callback;

    // Builds a new instance for this scope and continuation and runs its body straight away,
    // returning whatever invokeSuspend returns.
    @Override
    public Object invoke(Object coroutineScope, Object continuation2) {
        return ((MountpointsErrorLambda) (Continuation) create((CoroutineScope) coroutineScope, (Continuation<?>) continuation2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation2) {
        return (Continuation<Unit>) (Continuation) new MountpointsErrorLambda((Function2<? super List<Mountpoint>, ? super String, Unit>) $callback, $result, (Continuation) continuation2);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resume value is a failure, so the callback only runs on a normal resume.
        ResultKt.throwOnFailure(obj);
        // Casts the captured result to its failure case, so this body expects to be built only
        // around a failed result; a null message reaches the callback as the text "null" through
        // String.valueOf.
        $callback.invoke(null, String.valueOf(((Result.Failure) $result).exception.getMessage()));
        return Unit.INSTANCE;
    }

    public MountpointsErrorLambda(Function2<? super List<Mountpoint>, ? super String, Unit> function2, Result<byte[]> result, Continuation<? super MountpointsErrorLambda> continuation) {
        // Arity 2 matches the scope and continuation that invoke receives.
        super(2, (Continuation) continuation);
        this.$callback = (Function2<List<Mountpoint>, String, Unit>) (Function2) function2;
        this.$result = result;
    }
}
