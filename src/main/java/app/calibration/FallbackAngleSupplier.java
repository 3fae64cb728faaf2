package app.calibration;

import satellite.Angle;

import java.util.function.Supplier;

/**
 * A supplier that provides a fallback {@link Angle}.
 *
 * @see Supplier
 * @see Angle
 */
public final class FallbackAngleSupplier implements Supplier<Angle> {

    /** Shared instance. */
    public static final FallbackAngleSupplier SHARED = new FallbackAngleSupplier();

    /**
     * Returns the predefined fallback angle.
     *
     * @return {@link Angle#ANGLE_10}
     */
    @Override
    public Angle get() {
        // This is the same constant that DefaultAngleSupplier returns.
        return Angle.ANGLE_10;
    }
}
