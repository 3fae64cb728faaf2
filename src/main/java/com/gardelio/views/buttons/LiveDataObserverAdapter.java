/*
 * Adapts a one-argument Kotlin function into a LiveData Observer. Each onChanged call invokes the
 * function and discards its result. Equality and hashing delegate to the wrapped function, so two
 * adapters around equal functions compare equal.
 */
package com.gardelio.views.buttons;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class LiveDataObserverAdapter implements Observer, FunctionAdapter {
    
    public final Function1 function;
    
    public LiveDataObserverAdapter(Function1 function) {
        this.function = function;
    }
    
    @Override
    public final Function<?> getFunctionDelegate() {
        return this.function;
    }
    
    @Override
    public final void onChanged(Object p0) {
        this.function.invoke(p0);
    }
    
    @Override
    public final boolean equals(Object obj) {
        // Only objects that are both an Observer and a FunctionAdapter can match; equality then
        // compares the wrapped functions.
        if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
            return false;
        }
        return Intrinsics.areEqual(this.function, ((FunctionAdapter) obj).getFunctionDelegate());
    }
    
    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
