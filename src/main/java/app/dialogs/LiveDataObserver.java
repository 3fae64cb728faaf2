/*
 * Adapts a Kotlin Function1 into a LiveData Observer that passes each onChanged value straight to
 * the function. Equality and hash code follow the wrapped function, so two adapters over the same
 * function count as the same observer.
 */
package app.dialogs;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import checks.Preconditions2;

public final class LiveDataObserver implements Observer, FunctionAdapter {
    public final Function1 function;

    public LiveDataObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equals;
        // It is equal only to another Observer that also exposes a function delegate, and only
        // when the two delegates are equal.
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            equals = Preconditions2.areEqual(
                function, ((FunctionAdapter) obj).getFunctionDelegate());
        } else {
            equals = false;
        }
        return equals;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return function;
    }

    @Override
    public final int hashCode() {
        // It uses only the function, to stay consistent with equals.
        return function.hashCode();
    }

    @Override
    public final void onChanged(Object obj) {
        function.invoke(obj);
    }
}
