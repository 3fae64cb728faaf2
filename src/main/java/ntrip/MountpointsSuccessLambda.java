/*
 * Coroutine body that hands a fetched mountpoint list to a caller's callback, together with the
 * fixed status text "success". It has the same shape as the failure path. create rebuilds the
 * instance with the captured list and callback for a new continuation, and invoke runs it at once.
 */
package ntrip;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;


import kotlin.coroutines.jvm.internal.DebugMetadata;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;

@DebugMetadata(c = "com.vigram.sdk.NTRIP.DefaultNtripService$mountpoints$1$1$1", f = "DefaultNtripService.kt", l = {}, m = "invokeSuspend")
public final class MountpointsSuccessLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final List<Mountpoint> $mountpoints;
    public final Function2<List<Mountpoint>, String, Unit> $callback;

    @Override
    public Object invoke(Object coroutineScope, Object continuation2) {
        return ((MountpointsSuccessLambda) (Continuation) create((CoroutineScope) coroutineScope, (Continuation<?>) continuation2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation2) {
        return (Continuation<Unit>) (Continuation) new MountpointsSuccessLambda((Function2<? super List<Mountpoint>, ? super String, Unit>) $callback, $mountpoints, (Continuation) continuation2);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown before the callback is reached.
        ResultKt.throwOnFailure(obj);
        // The list is passed exactly as it was captured, whether empty or not, and the status text
        // is always "success".
        $callback.invoke($mountpoints, "success");
        return Unit.INSTANCE;
    }

    public MountpointsSuccessLambda(Function2<? super List<Mountpoint>, ? super String, Unit> function2, List<Mountpoint> list, Continuation<? super MountpointsSuccessLambda> continuation) {
        // Keeps references to the callback and the list; no copy of the list is made.
        super(2, (Continuation) continuation);
        this.$callback = (Function2<List<Mountpoint>, String, Unit>) (Function2) function2;
        this.$mountpoints = list;
    }
}
