package app.renderer;

import ii.l_2;

import java.util.function.Predicate;

/**
 * Adapts l_2 to Predicate. p must return a Boolean, otherwise the cast throws.
 */
public final class FunctionPredicate implements Predicate {

    public final l_2 function;

    public FunctionPredicate(l_2 function) {
        this.function = function;
    }

    @Override
    public final boolean test(Object p0) {
        l_2 function1 = this.function;
        return ((Boolean) function1.p(p0)).booleanValue();
    }
}
