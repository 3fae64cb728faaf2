package app.gnss2;

import functions.Function1;

/**
 * The stored lastHdop is what single-point records later report as HDOP.
 */
public final class HeightValueCallback implements Function1 {
    public final GnssManager manager;

    @Override
    public final Object invoke(Object obj) {
        GnssManager manager = this.manager;
        Double value = (Double) obj;

        // store the value and emit it on the subject
        manager.lastHdop = value;
        manager.referenceAltitudeSubject.emit(value);
        return null;
    }

    public HeightValueCallback(GnssManager gnssManager) {
        this.manager = gnssManager;
    }
}
