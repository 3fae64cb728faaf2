/*
 * Adapts a caller's connection-state listener into the raw Function1 that an NtripTask state hook
 * accepts. Each state is null-checked, then passed on unchanged.
 */
package app.gps2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import tracker.ConnectionState;

import kotlin.Unit;

import checks.Preconditions2;

public final class StateCallback extends Lambda implements Function1 {
    public final Function1<ConnectionState, Unit> stateListener;

    public StateCallback(Function1<? super ConnectionState, Unit> stateListener) {
        super(1);
        // The wildcard listener is narrowed so invoke can hand it a ConnectionState directly.
        this.stateListener = (Function1<ConnectionState, Unit>) stateListener;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object p1) {
        ConnectionState state = (ConnectionState) p1;
        Preconditions2.checkNotNullParameter(state, "state");
        this.stateListener.invoke(state);
        return Unit.INSTANCE;
    }
}
