package app.gnss2;

import kotlin.jvm.functions.Function1;

/**
 * Forwards each value unchanged to verticalAccuracySubject, without storing it on the manager.
 */
public final class YValueCallback implements Function1 {
    public final ConnectionManager manager;

    @Override
    public final Object invoke(Object o) {
        ConnectionManager gnssManager = this.manager;
        Double value = (Double) o;
        gnssManager.verticalAccuracySubject.onNext(value);
        return null;
    }

    public YValueCallback(ConnectionManager gnssManager) {
        this.manager = gnssManager;
    }
}
