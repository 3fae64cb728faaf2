package app.gnss2;

import functions.Function1;
import logging.Logger2;
import reactive.Observable;
import tracker.DeviceStatus;

/**
 * Handles battery status messages from the device.
 */
public final class BatteryLevelCallback implements Function1 {
    public final GnssManager manager;

    @Override
    public final Object invoke(Object obj) {
        GnssManager manager = this.manager;
        DeviceStatus.Battery status = (DeviceStatus.Battery) obj;

        int level = status.percentage;
        // The percentage is stored in errorCode even when rssiSubject is null; only the emission
        // is skipped then.
        manager.errorCode = level;
        Observable<Integer> rssiSubject = manager.rssiSubject;
        if (rssiSubject != null) {
            rssiSubject.emit(Integer.valueOf(level));
        }
        Logger2.logger.log("viDoc message (Battery): " + status, new Object[0]);
        return null;
    }

    public BatteryLevelCallback(GnssManager gnssManager) {
        this.manager = gnssManager;
    }
}
