package combiners;

import app.gnss2.RtkLocation;
import io.reactivex.functions.Function;

/**
 * Keys a location by the time of its fix, so that one fix is delivered once.
 */
public final class LocationKeySelector implements Function<RtkLocation, Double> {
    public static final LocationKeySelector INSTANCE = new LocationKeySelector();

    @Override
    public final Double apply(RtkLocation location) {
        return location.getTimeSeconds();
    }
}
