/*
 * Records each incoming Double on the manager for later readers. SinglePointSingleCallback copies
 * lastHdop into every RtkLocation it builds, so a value must arrive before a single-point record
 * for that record to include it.
 */
package app.gnss2;

import kotlin.jvm.functions.Function1;

public final class HeightValueCallback implements Function1 {
    public final ConnectionManager manager;

    @Override
    public final Object invoke(Object obj) {
        ConnectionManager manager = this.manager;
        Double value = (Double) obj;

        // store the value and emit it on the subject
        manager.lastHdop = value;
        manager.hdopSubject.onNext(value);
        return null;
    }

    public HeightValueCallback(ConnectionManager gnssManager) {
        this.manager = gnssManager;
    }
}
