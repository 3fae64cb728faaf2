package app.gnss2;

import android.util.Pair;
import functions.BiFunction;
import java.util.Date;
import tracker.GpsCoordinate;

/**
 * Emits each date and coordinate on locationSubject as one Pair.
 */
public final class DateRecordCallback implements BiFunction {
    public final GnssManager manager;

    @Override
    public final Object apply(Object date, Object coordinate) {
        GnssManager gnssManager = this.manager;
        Date date2 = (Date) date;
        GpsCoordinate gpsCoord2 = (GpsCoordinate) coordinate;
        // The pair order is coordinate first, then date.
        gnssManager.locationSubject.emit(new Pair<>(gpsCoord2, date2));
        return null;
    }

    public DateRecordCallback(GnssManager gnssManager) {
        this.manager = gnssManager;
    }
}
