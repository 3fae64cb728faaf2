package combiners;

import android.util.Pair;

import java.util.Date;

import app.gnss2.RtkLocation;
import app.gps2.CorrectionStatus;
import io.reactivex.functions.Function5;
import tracker.GpsCoordinate;

/**
 * Joins the latest receiver values into one RtkLocation: the fix and its time, the horizontal and
 * vertical accuracy, the HDOP and the correction status, in the order ConnectionManager combines
 * its subjects.
 */
public final class LocationCombiner implements Function5<Pair<GpsCoordinate, Date>, Double, Double, Double, CorrectionStatus, RtkLocation> {
    public static final LocationCombiner INSTANCE = new LocationCombiner();

    @Override
    public final RtkLocation apply(Pair<GpsCoordinate, Date> location, Double horizontalAccuracy, Double verticalAccuracy,
                                   Double hdop, CorrectionStatus quality) {
        return new RtkLocation(location.first, location.second, horizontalAccuracy, verticalAccuracy, hdop, quality);
    }
}
