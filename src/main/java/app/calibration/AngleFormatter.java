package app.calibration;

import satellite.Angle;

import java.util.function.Function;

/**
 * A function that converts an {@link Angle} enum constant
 * into a readable String representation.
 *
 * <p>The resulting string appends the degree symbol ("°") to the
 * integer value of the angle.</p>
 *
 * @see Function
 * @see Angle
 */
public final class AngleFormatter implements Function<Angle, String> {

    /**
     * Shared instance of the formatter.
     */
    public static final AngleFormatter FORMATTER = new AngleFormatter();

    /**
     * Applies the formatting logic to the given angle.
     *
     * @param angle the Angle constant
     * @return the formatted string with a trailing degree sign
     */
    @Override
    public String apply(Angle angle) {
        // Exactly one degree sign follows the value, e.g. 45 becomes "45°". AngleLabelMatcher
        // strips exactly one trailing character.
        return angle.getAngle() + "°";
    }
}
