/*
 * Receives a date and a GPS coordinate and publishes them as one Pair on the manager's location
 * subject; the Pair holds the coordinate first and the date second, the reverse of the argument
 * order.
 */
package app.gnss2;

import android.util.Pair;
import kotlin.jvm.functions.Function2;
import java.util.Date;
import tracker.GpsCoordinate;

public final class DateRecordCallback implements Function2 {
    public final ConnectionManager manager;

    @Override
    public final Object invoke(Object date, Object coordinate) {
        ConnectionManager gnssManager = this.manager;
        Date date2 = (Date) date;
        GpsCoordinate gpsCoord2 = (GpsCoordinate) coordinate;
        gnssManager.locationSubject.onNext(new Pair<>(gpsCoord2, date2));
        return null;
    }

    public DateRecordCallback(ConnectionManager gnssManager) {
        this.manager = gnssManager;
    }
}
