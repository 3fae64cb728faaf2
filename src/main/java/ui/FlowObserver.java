/*
 * Adapts a Kotlin one-argument function into an androidx lifecycle Observer, passing each changed
 * value straight to it; equality and hashing follow the wrapped function, so two wrappers of the
 * same function compare equal.
 */
package ui;

import kotlin.jvm.internal.FunctionAdapter;

import androidx.lifecycle.Observer;

import checks.Preconditions2;

import kotlin.Function;

import kotlin.jvm.functions.Function1;

public final class FlowObserver implements Observer, FunctionAdapter {
    public final Function1 function;
    public FlowObserver(Function1 function) {
        this.function = function;
    }
    @Override
    public final boolean equals(Object obj) {
        // Any object that is both Observer and FunctionAdapter can be equal, not only a FlowObserver.
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            return Preconditions2.areEqual(this.function, ((FunctionAdapter)obj).getFunctionDelegate());
        }
        return false;
    }
    
    @Override
    public final Function<?> getFunctionDelegate() {
        return this.function;
    }
    
    @Override
    public final int hashCode() {
        // Matches equals, which compares delegates; the function must be non-null here or this
        // throws NullPointerException.
        return this.function.hashCode();
    }
    
    @Override
    public final void onChanged(Object p) {
        this.function.invoke(p);
    }
}
