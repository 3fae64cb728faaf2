/*
 * Callback run with an AckMessage that logs the Angle captured at construction, so each pending
 * angle change carries its own value into the log line.
 */
package app.gnss2;

import satellite.Angle;
import kotlin.jvm.functions.Function1;
import logging.Logger2;

public final class AngleSetCallback implements Function1 {
    public final Angle angle;

    @Override
    public final Object invoke(Object o) {
        Angle angle = this.angle;
        app.gnss3.AckMessage ackMessage = (app.gnss3.AckMessage) o;
        Logger2.logger.log("Angle set " + angle, new Object[0]);
        return null;
    }

    public AngleSetCallback(Angle angle) {
        this.angle = angle;
    }
}
