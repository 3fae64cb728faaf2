package merging;

import app.gnss2.RtkLocation;
import app.gnss2.SatelliteMessage;
import io.reactivex.functions.BiFunction;

/**
 * Attaches the latest satellite data to a location and passes the location on.
 */
public final class SatelliteMerger implements BiFunction<RtkLocation, SatelliteMessage, RtkLocation> {
    public static final SatelliteMerger INSTANCE = new SatelliteMerger();

    @Override
    public final RtkLocation apply(RtkLocation location, SatelliteMessage satelliteMessage) {
        location.satelliteMessage = satelliteMessage;
        return location;
    }
}
