/*
 * Adapts a Kotlin Function1 into a LiveData Observer and forwards each onChanged value to it.
 * Equality and hash code follow the wrapped function, so two wrappers around one function compare
 * equal.
 */
package app.project3d;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.Function;
import checks.Preconditions2;

public final class FunctionObserver
    implements Observer, FunctionAdapter {
  public final Function1 function1;

  public FunctionObserver(Function1 function1) {
    this.function1 = function1;
  }

  @Override
  public final boolean equals(Object other) {
    // Matches any observer that is also a FunctionAdapter with an equal delegate, not only another
    // FunctionObserver.
    return other instanceof Observer &&
        other instanceof FunctionAdapter && Preconditions2.areEqual(function1, (
        (FunctionAdapter) other).getFunctionDelegate());
  }

  @Override
  public final int hashCode() {
    return function1.hashCode();
  }

  @Override
  public final Function<?> getFunctionDelegate() {
    return function1;
  }

  @Override
  public final void onChanged(Object o) {
    function1.invoke(o);
  }
}
