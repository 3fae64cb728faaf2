/*
 * Stateless supplier, shared through INSTANCE, that yields Angle.ANGLE_10 on every call as a
 * default Angle value.
 */
package app.gnss2;

import satellite.Angle;
import java.util.function.Supplier;

public final class DefaultAngleSupplier implements Supplier {
    public static final DefaultAngleSupplier INSTANCE = new DefaultAngleSupplier();

    @Override
    public final Object get() {
        Angle angle = Angle.ANGLE_10;
        return angle;
    }
}
