/*
 * Predicate that accepts an Angle whose getAngle() equals the integer fixed at construction, for
 * filtering or searching Angle values.
 */
package app.gnss2;

import satellite.Angle;
import java.util.function.Predicate;

public final class AngleMatchPredicate implements Predicate {
    public final int angle;

    @Override
    public final boolean test(Object a) {
        int degrees = this.angle;
        return ((Angle) a).getAngle() == degrees;
    }

    public AngleMatchPredicate(int i) {
        this.angle = i;
    }
}
