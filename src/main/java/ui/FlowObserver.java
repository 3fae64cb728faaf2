package ui;

import adapters.FunctionAdapter;

import androidx.lifecycle.s_2;

import checks.Preconditions2;

import functional.Function2;

import functions.Function1;

/**
 * Equality and hashing follow the wrapped function, so two observers wrapping the same function
 * compare equal and hash alike.
 */
public final class FlowObserver implements s_2, FunctionAdapter {
    public final Function1 function;
    public FlowObserver(Function1 function) {
        this.function = function;
    }
    @Override
    public final boolean equals(Object obj) {
        // Any object that is both s_2 and FunctionAdapter can be equal, not only a FlowObserver.
        if ((obj instanceof s_2) && (obj instanceof FunctionAdapter)) {
            return Preconditions2.areEqual(this.function, ((FunctionAdapter)obj).getFunction());
        }
        return false;
    }
    
    @Override
    public final Function2<?> getFunction() {
        return this.function;
    }
    
    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
    
    @Override
    public final void d(Object p) {
        this.function.invoke(p);
    }
}
