/*
 * Handles a battery status report: copies its percentage onto the shared ConnectionManager, pushes
 * it to the battery subject for subscribers, and logs the whole report.
 */
package app.gnss2;

import kotlin.jvm.functions.Function1;
import logging.Logger2;
import io.reactivex.subjects.BehaviorSubject;
import tracker.DeviceStatus;

public final class BatteryLevelCallback implements Function1 {
    public final ConnectionManager manager;

    @Override
    public final Object invoke(Object obj) {
        ConnectionManager manager = this.manager;
        DeviceStatus.Battery status = (DeviceStatus.Battery) obj;

        int level = status.percentage;
        // The percentage is stored in batteryLevel even when batteryLevelSubject is null; only the emission
        // is skipped then.
        manager.batteryLevel = level;
        BehaviorSubject<Integer> batteryLevelSubject = manager.batteryLevelSubject;
        if (batteryLevelSubject != null) {
            // BehaviorSubject keeps the latest value, so observers that subscribe later still
            // receive this level first.
            batteryLevelSubject.onNext(Integer.valueOf(level));
        }
        Logger2.logger.log("viDoc message (Battery): " + status, new Object[0]);
        return null;
    }

    public BatteryLevelCallback(ConnectionManager gnssManager) {
        this.manager = gnssManager;
    }
}
