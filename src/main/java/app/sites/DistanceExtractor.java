/*
 * Key function that reads a Site's distanceMeters for sorting; a null distance throws on unboxing.
 */
package app.sites;

import java.util.function.ToDoubleFunction;

public final class DistanceExtractor implements ToDoubleFunction {
    public static final DistanceExtractor INSTANCE = new DistanceExtractor();

    public DistanceExtractor() {}

    @Override
    public final double applyAsDouble(Object o) {
        return ((Site) o).distanceMeters;
    }
}
