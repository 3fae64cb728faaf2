/*
 * Adapts a Kotlin Function1 into an AndroidX LiveData Observer, forwarding each emitted value to
 * the function. Equality and hash code follow the wrapped function, so two wrappers around the
 * same function are treated as the same observer by anything that compares observers with equals.
 */
package app.gcp3;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import checks.Preconditions2;
import kotlin.Function;
public final class FunctionObserver implements Observer, FunctionAdapter {

    public final Function1 function;

    @Override
    public boolean equals(Object other) {
        // Only an object that is both an Observer and a FunctionAdapter can be equal, and then
        // only when its delegate equals this function.
        boolean isEqual = other instanceof Observer && other instanceof FunctionAdapter;
        if (isEqual) {
            isEqual = Preconditions2.areEqual(function, ((FunctionAdapter) other).getFunctionDelegate());
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        return function.hashCode();
    }

    public FunctionObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return function;
    }

    @Override
    public void onChanged(Object obj) {
        function.invoke(obj);
    }
}
