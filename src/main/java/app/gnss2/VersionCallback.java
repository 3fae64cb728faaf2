/*
 * Logs the hardware and software versions reported by the device and stores the report as the
 * manager's versionInfo, replacing any earlier report, so other code can read the latest one.
 */
package app.gnss2;

import kotlin.jvm.functions.Function1;
import logging.Logger2;
import tracker.DeviceStatus;

public final class VersionCallback implements Function1 {
    public final ConnectionManager manager;

    @Override
    public final Object invoke(Object object) {
        ConnectionManager manager = this.manager;
        DeviceStatus.VersionInfo mo = (DeviceStatus.VersionInfo) object;

        Logger2.logger.log("Version received hardware" + mo.hardware + " and software " + mo.software, new Object[0]);
        manager.versionInfo = mo;
        return null;
    }

    public VersionCallback(ConnectionManager gnssManager) {
        this.manager = gnssManager;
    }
}
