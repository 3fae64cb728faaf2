/*
 * Stateless singleton Predicate that passes only MotionTracker items. A non-Check argument throws
 * ClassCastException, and null yields false.
 */
package app.ar;

import java.util.function.Predicate;

import camera.takephoto.Check;
import camera.takephoto.MotionTracker;

public final class PositionFixFilter implements Predicate {
    public static final PositionFixFilter INSTANCE = new PositionFixFilter();

    @Override
    public final boolean test(Object obj) {
        return ((Check) obj) instanceof MotionTracker;
    }
}
