/*
 * Adapts the horizontal-accuracy feed to a Function1 callback bound to one ConnectionManager.
 */
package app.gnss2;

import kotlin.jvm.functions.Function1;

/**
 * Forwards each value unchanged to horizontalAccuracySubject; nothing is stored.
 */
public final class XValueCallback implements Function1 {
    public final ConnectionManager manager;

    @Override
    public final Object invoke(Object d) {
        // The argument must be a Double, and horizontalAccuracySubject must already exist on the
        // manager.
        manager.horizontalAccuracySubject.onNext((Double) d);
        return null;
    }

    public XValueCallback(ConnectionManager gnssManager) {
        this.manager = gnssManager;
    }
}
