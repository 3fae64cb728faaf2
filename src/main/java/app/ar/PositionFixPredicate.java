/*
 * Shared stateless Predicate accepting only MotionTracker instances. Any non-null argument that is
 * not a Check throws ClassCastException, and null tests false.
 */
package app.ar;

import java.util.function.Predicate;

import camera.takephoto.Check;
import camera.takephoto.MotionTracker;

public final class PositionFixPredicate implements Predicate {
    public static final PositionFixPredicate INSTANCE = new PositionFixPredicate();

    @Override
    public final boolean test(Object obj) {
        return ((Check) obj) instanceof MotionTracker;
    }
}
