package ntrip;

import app.location.ResultKt;

import functions.BiFunction;

import java.util.List;

import coroutines.CoroutineScope;

import continuation.Continuation2;

import intrinsics.CoroutineSingletons;

import lambdas.DebugMetadata;

import lambdas.SuspendLambda;

import core.Unit;

/**
 * Runs the mountpoint callback once with the parsed list and the fixed status "success". The body
 * never suspends, so the callback runs in whichever scope launches this block.
 */
@DebugMetadata(c = "com.vigram.sdk.NTRIP.DefaultNtripService$mountpoints$1$1$1", f = "DefaultNtripService.kt", l = {}, m = "invokeSuspend")
public final class MountpointsSuccessLambda extends SuspendLambda implements BiFunction {
    public final List<Mountpoint> $mountpoints;
    public final BiFunction<List<Mountpoint>, String, Unit> $callback;

    // Builds a fresh instance for this call and runs it at once, so each launch gets its own
    // continuation.
    @Override
    public Object invoke(Object coroutineScope, Object continuation2) {
        return ((MountpointsSuccessLambda) create((CoroutineScope) coroutineScope, (Continuation2<?>) continuation2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation2<Unit> create(Object obj, Continuation2<?> continuation2) {
        return (Continuation2<Unit>) (Continuation2) new MountpointsSuccessLambda((BiFunction<? super List<Mountpoint>, ? super String, Unit>) $callback, $mountpoints, (Continuation2) continuation2);
    }

    // throwOnFailure rethrows if resumed with a failure, and then the callback is skipped.
    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        $callback.invoke($mountpoints, "success");
        return Unit.INSTANCE;
    }

    // Arity 2 matches the (scope, continuation) pair of a suspend block.
    public MountpointsSuccessLambda(BiFunction<? super List<Mountpoint>, ? super String, Unit> function2, List<Mountpoint> list, Continuation2<? super MountpointsSuccessLambda> continuation) {
        super(2, (Continuation2) continuation);
        this.$callback = (BiFunction<List<Mountpoint>, String, Unit>) (BiFunction) function2;
        this.$mountpoints = list;
    }
}
