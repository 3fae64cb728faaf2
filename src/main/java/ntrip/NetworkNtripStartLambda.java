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
 * Passes one captured connection state to the connection's status listener, launched as its own
 * coroutine.
 */
@DebugMetadata(c = "com.vigram.sdk.NTRIP.NetworkNtripTask$start$1$1", f = "NetworkNtripTask.kt", l = {}, m = "invokeSuspend")
public final class NetworkNtripStartLambda extends SuspendLambda implements BiFunction {
    public final NetworkNtripConnection $socketRequest;
    public final ConnectionState $state;

    @Override
    public Object invoke(Object coroutineScope, Object continuation2) {
        return ((NetworkNtripStartLambda) create((CoroutineScope) coroutineScope, (Continuation2<?>) continuation2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation2<Unit> create(Object obj, Continuation2<?> continuation2) {
        return (Continuation2<Unit>) (Continuation2) new NetworkNtripStartLambda(
                (NetworkNtripConnection) $socketRequest,
                (ConnectionState) $state,
                (Continuation2<? super NetworkNtripStartLambda>) continuation2
        );
    }

    // Never suspends. The listener is read when the block runs, not when it is created, so a
    // listener set in between still gets the state.
    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Function1 function1 = $socketRequest.statusListener;
        // With no listener set, the state is dropped and nobody is notified.
        if (function1 != null) {
            function1.invoke($state);
        }
        return Unit.INSTANCE;
    }

    // Arity 2 matches the (scope, continuation) pair of a suspend block.
    public NetworkNtripStartLambda(NetworkNtripConnection networkNtripConnection, ConnectionState connectionState, Continuation2<? super NetworkNtripStartLambda> continuation2) {
        super(2, (Continuation2) continuation2);
        this.$socketRequest = networkNtripConnection;
        this.$state = connectionState;
    }
}
