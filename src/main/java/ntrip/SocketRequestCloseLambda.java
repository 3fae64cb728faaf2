/*
 * Coroutine body launched by SocketRequest.close that tells the request's state listener the
 * connection is DISCONNECTED, if a listener is set. create rebuilds it around the same request for
 * a new continuation, and invoke runs the body at once with Unit.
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

@DebugMetadata(c = "com.vigram.sdk.NTRIP.SocketRequest$close$1", f = "SocketRequest.kt", l = {}, m = "invokeSuspend")
public final class SocketRequestCloseLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SocketRequest this$0;

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation2) {
        return (Continuation<Unit>) (Continuation) new SocketRequestCloseLambda(this$0, (Continuation<? super SocketRequestCloseLambda>) continuation2);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown, and the listener is not called.
        ResultKt.throwOnFailure(obj);
        // Read when the body runs, so a listener set or cleared between close and this point is
        // the one used; the local copy keeps the check and the call on one reference.
        Function1 function1 = this$0.onStateChange;
        if (function1 != null) {
            function1.invoke(ConnectionState.DISCONNECTED);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object coroutineScope, Object continuation2) {
        return ((SocketRequestCloseLambda) (Continuation) create((CoroutineScope) coroutineScope, (Continuation<?>) continuation2)).invokeSuspend(Unit.INSTANCE);
    }

    public SocketRequestCloseLambda(SocketRequest socketRequest, Continuation<? super SocketRequestCloseLambda> continuation) {
        super(2, (Continuation) continuation);
        this.this$0 = socketRequest;
    }
}
