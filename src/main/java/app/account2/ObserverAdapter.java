/*
 * Lets a Kotlin one-argument function act as a LiveData Observer. Each onChanged value is passed
 * straight to the wrapped function, and equality and hashing follow that function.
 */
package app.account2;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.Function;
import checks.Preconditions2;
public final class ObserverAdapter implements Observer, FunctionAdapter {
    public final Function1 function;

    public ObserverAdapter(Function1 function2) {
        this.function = function2;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override // jvm.FunctionAdapter
    public final Function<?> getFunctionDelegate() {
        return this.function;
    }

    /**
     * Any object that is both an Observer and a FunctionAdapter compares equal when its delegate
     * equals this function. Two adapters around the same function therefore count as one observer.
     */
    public final boolean equals(Object obj) {
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            return Preconditions2.areEqual(this.function, ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    /**
     * Uses the function's hash code, so equal adapters always have equal hashes.
     */
    public final int hashCode() {
        return this.function.hashCode();
    }
}
