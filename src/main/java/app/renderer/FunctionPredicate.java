package app.renderer;

import kotlin.jvm.functions.Function1;

import java.util.function.Predicate;

/**
 * Adapts a Function1 to Predicate. The function must return a Boolean, otherwise the cast throws.
 */
public final class FunctionPredicate implements Predicate {

    public final Function1 function;

    public FunctionPredicate(Function1 function) {
        this.function = function;
    }

    @Override
    public final boolean test(Object p0) {
        Function1 function1 = this.function;
        return ((Boolean) function1.invoke(p0)).booleanValue();
    }
}
