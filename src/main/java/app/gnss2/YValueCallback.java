package app.gnss2;

import functions.Function1;

/**
 * Forwards each value unchanged to geoidSubject, without storing it on the manager.
 */
public final class YValueCallback implements Function1 {
    public final GnssManager manager;

    @Override
    public final Object invoke(Object o) {
        GnssManager gnssManager = this.manager;
        Double value = (Double) o;
        gnssManager.geoidSubject.emit(value);
        return null;
    }

    public YValueCallback(GnssManager gnssManager) {
        this.manager = gnssManager;
    }
}
