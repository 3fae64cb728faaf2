package app.calibration;

import satellite.Angle;

import java.util.function.Supplier;

/**
 * A supplier that provides a default value for {@link Angle}.
 *
 * @see Supplier
 * @see Angle
 */
public final class DefaultAngleSupplier implements Supplier<Angle> {

    /** Shared instance. */
    public static final DefaultAngleSupplier SHARED = new DefaultAngleSupplier();

    /**
     * Returns the predefined default angle.
     *
     * @return {@link Angle#ANGLE_10}
     */
    @Override
    public Angle get() {
        // loadAngles uses this when the stored elevation angle matches no Angle constant.
        return Angle.ANGLE_10;
    }
}
