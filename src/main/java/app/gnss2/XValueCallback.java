package app.gnss2;

import functions.Function1;

/**
 * Forwards each value unchanged to altitudeSubject; nothing is stored.
 */
public final class XValueCallback implements Function1 {
    public final GnssManager manager;

    @Override
    public final Object invoke(Object d) {
        manager.altitudeSubject.emit((Double) d);
        return null;
    }

    public XValueCallback(GnssManager gnssManager) {
        this.manager = gnssManager;
    }
}
