package app.calibration;

import satellite.Angle;

import java.util.function.Predicate;

/**
 * A predicate that tests whether a {@link Angle} matches
 * a specific string label provided during construction.
 *
 * <p>This class extracts the numeric value from the provided string
 * (by removing the last character, expected to be the degree symbol)
 * for comparison.</p>
 *
 * @see Predicate
 * @see Angle
 */
public final class AngleLabelMatcher implements Predicate<Angle> {

    /** The string label to match against. */
    public final String label;

    /**
     * Constructs a new AngleLabelMatcher with the target label string.
     *
     * @param label the string representation (e.g., "45°")
     */
    public AngleLabelMatcher(String label) {
        this.label = label;
    }

    /**
     * Tests if the numeric value of the label matches the angle constant.
     *
     * @param angle the constant from the enum
     * @return {@code true} if the angle matches the angle in the label
     */
    @Override
    public boolean test(Angle angle) {
        // Strip the trailing degree sign before parsing
        String numberPart = label.substring(0, label.length() - 1);
        // Exactly one trailing character is dropped, so "45°" parses as 45. An empty label throws
        // StringIndexOutOfBoundsException, and a non-numeric rest throws NumberFormatException.
        return angle.getAngle() == Integer.parseInt(numberPart);
    }
}
