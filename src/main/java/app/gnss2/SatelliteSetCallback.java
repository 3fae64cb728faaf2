/*
 * Acknowledgement callback that logs which satellite characteristic (detail) was set to which
 * flag, using the FixStatus captured when SatelliteEnabledConsumer sent the request.
 */
package app.gnss2;

import kotlin.jvm.functions.Function1;
import gnss.FixStatus;
import logging.Logger2;

public final class SatelliteSetCallback implements Function1 {
    public final FixStatus status;

    @Override
    public final Object invoke(Object o) {
        FixStatus satellite = this.status;
        app.gnss3.AckMessage ackMessage = (app.gnss3.AckMessage) o;
        Object[] args = new Object[2];
        args[0] = satellite.detail;
        args[1] = satellite.flag;
        Logger2.logger.log("Satellite : %s set %s", args);
        return null;
    }

    public SatelliteSetCallback(FixStatus status) {
        this.status = status;
    }
}
