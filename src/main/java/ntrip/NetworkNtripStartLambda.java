/*
 * Coroutine body that forwards one connection state to a task's status listener, if one is set.
 * The task and the state are captured at construction. create rebinds both to a new continuation,
 * and invoke runs the body immediately with Unit. Because the listener is read inside the body,
 * the listener present when the body runs receives the state, not the one present at launch.
 */
package ntrip;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;


import kotlin.coroutines.jvm.internal.DebugMetadata;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import tracker.ConnectionState;

import kotlin.Unit;

@DebugMetadata(c = "com.vigram.sdk.NTRIP.NetworkNtripTask$start$1$1", f = "NetworkNtripTask.kt", l = {}, m = "invokeSuspend")
public final class NetworkNtripStartLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NetworkNtripTask $socketRequest;
    public final ConnectionState $state;

    @Override
    public Object invoke(Object coroutineScope, Object continuation2) {
        return ((NetworkNtripStartLambda) (Continuation) create((CoroutineScope) coroutineScope, (Continuation<?>) continuation2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation2) {
        return (Continuation<Unit>) (Continuation) new NetworkNtripStartLambda(
                $socketRequest,
                $state,
                (Continuation<? super NetworkNtripStartLambda>) continuation2
        );
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown instead of notifying the listener.
        ResultKt.throwOnFailure(obj);
        // Copied to a local so that the null check and the call use the same reference even if the
        // field changes in between.
        Function1 function1 = $socketRequest.statusListener;
        if (function1 != null) {
            function1.invoke($state);
        }
        return Unit.INSTANCE;
    }

    public NetworkNtripStartLambda(NetworkNtripTask networkNtripConnection, ConnectionState connectionState, Continuation<? super NetworkNtripStartLambda> continuation2) {
        super(2, (Continuation) continuation2);
        this.$socketRequest = networkNtripConnection;
        this.$state = connectionState;
    }
}
