package app.calibration;

import satellite.Angle;

import java.util.function.Predicate;

/**
 * A predicate that tests whether a {@link Angle} matches a specific numeric
 * angle value provided during construction.
 *
 * <p>Useful for iterating through the {@link Angle} enum to find
 * the specific constant that corresponds to a given integer.</p>
 *
 * @see Predicate
 * @see Angle
 */
public final class AngleMatcher implements Predicate<Angle> {

    /** The numeric angle value to match against. */
    public final int angle;

    /**
     * Constructs a new AngleMatcher with the target numeric angle.
     *
     * @param angle the target integral angle value
     */
    public AngleMatcher(int angle) {
        // The target is fixed at construction, so each value to look up needs its own matcher.
        this.angle = angle;
    }

    /**
     * Tests if the {@link Angle#getAngle()} matches the internal target.
     *
     * @param angle the constant from the enum
     * @return {@code true} if the angle values are equal
     */
    @Override
    public boolean test(Angle angle) {
        // This is plain int equality. When nothing matches, findFirst is empty and the caller's
        // supplier provides the angle.
        return angle.getAngle() == this.angle;
    }
}
