package pairing;

import app.gnss2.SatelliteMessage;
import io.reactivex.functions.BiFunction;

/**
 * Pairs the latest DOP and PVT blocks into one SatelliteMessage.
 */
public final class SatelliteCombiner implements BiFunction<SatelliteMessage.Dop, SatelliteMessage.Pvt, SatelliteMessage> {
    public static final SatelliteCombiner INSTANCE = new SatelliteCombiner();

    @Override
    public final SatelliteMessage apply(SatelliteMessage.Dop dop, SatelliteMessage.Pvt pvt) {
        return new SatelliteMessage(dop, pvt);
    }
}
