package ntrip;

import app.location.ResultKt;

import functions.BiFunction;

import java.util.List;

import coroutines.CoroutineScope;

import continuation.Continuation2;

import intrinsics.CoroutineSingletons;

import lambdas.DebugMetadata;

import lambdas.SuspendLambda;

import app.location.Result;

import core.Unit;

/**
 * Reports a failed mountpoint fetch: the callback gets a null list and the failure message as its
 * status.
 */
@DebugMetadata(c = "com.vigram.sdk.NTRIP.DefaultNtripService$mountpoints$1$1$2", f = "DefaultNtripService.kt", l = {}, m = "invokeSuspend")
public final class MountpointsErrorLambda extends SuspendLambda implements BiFunction {
    // Must hold a Result.Failure, because invokeSuspend casts it without a check and would throw
    // on a success.
    public final Result<byte[]> $result;
    public final BiFunction<List<Mountpoint>, String, Unit> $callback;

    @Override
    public Object invoke(Object coroutineScope, Object continuation2) {
        return ((MountpointsErrorLambda) create((CoroutineScope) coroutineScope, (Continuation2<?>) continuation2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation2<Unit> create(Object obj, Continuation2<?> continuation2) {
        return (Continuation2<Unit>) (Continuation2) new MountpointsErrorLambda((BiFunction<? super List<Mountpoint>, ? super String, Unit>) $callback, $result, (Continuation2) continuation2);
    }

    // throwOnFailure rethrows before the callback if resumed with a failure.
    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // String.valueOf turns a null exception message into the text "null", so the status is
        // never null.
        $callback.invoke(null, String.valueOf(((Result.Failure) $result).exception.getMessage()));
        return Unit.INSTANCE;
    }

    // Arity 2 matches the (scope, continuation) pair of a suspend block.
    public MountpointsErrorLambda(BiFunction<? super List<Mountpoint>, ? super String, Unit> function2, Result<byte[]> result, Continuation2<? super MountpointsErrorLambda> continuation) {
        super(2, (Continuation2) continuation);
        this.$callback = (BiFunction<List<Mountpoint>, String, Unit>) (BiFunction) function2;
        this.$result = result;
    }
}
