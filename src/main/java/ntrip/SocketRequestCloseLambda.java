package ntrip;

import app.location.ResultKt;

import functions.BiFunction;

import functions.Function1;

import coroutines.CoroutineScope;

import continuation.Continuation2;

import intrinsics.CoroutineSingletons;

import lambdas.DebugMetadata;

import lambdas.SuspendLambda;

import tracker.ConnectionState;

import core.Unit;

/**
 * Reports DISCONNECTED to the request's state listener once its streams and socket are closed.
 */
@DebugMetadata(c = "com.vigram.sdk.NTRIP.SocketRequest$close$1", f = "SocketRequest.kt", l = {}, m = "invokeSuspend")
public final class SocketRequestCloseLambda extends SuspendLambda implements BiFunction {
    public final SocketRequest this$0;

    @Override
    public final Continuation2<Unit> create(Object obj, Continuation2<?> continuation2) {
        return (Continuation2<Unit>) (Continuation2) new SocketRequestCloseLambda(this$0, (Continuation2<? super SocketRequestCloseLambda>) continuation2);
    }

    // Never suspends. The listener is read when the block runs, and a null listener means no
    // notification.
    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Function1 function1 = this$0.onStateChange;
        if (function1 != null) {
            function1.invoke(ConnectionState.DISCONNECTED);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object coroutineScope, Object continuation2) {
        return ((SocketRequestCloseLambda) create((CoroutineScope) coroutineScope, (Continuation2<?>) continuation2)).invokeSuspend(Unit.INSTANCE);
    }

    // Arity 2 matches the (scope, continuation) pair of a suspend block.
    public SocketRequestCloseLambda(SocketRequest socketRequest, Continuation2<? super SocketRequestCloseLambda> continuation) {
        super(2, (Continuation2) continuation);
        this.this$0 = socketRequest;
    }
}
