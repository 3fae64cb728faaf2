/*
 * Turns the result of an averaged single-point record into a GcpMeasurement for the data listener,
 * unless the manager has been closed. The solution is taken from the result's data whether it
 * succeeded or failed, then converted to an RtkCoordinate. The measurement is delivered through
 * onLocationReady with a null location, and the manager's laserService is cleared afterwards.
 */
package app.gnss2;

import kotlin.jvm.functions.Function1;
import gcp.GcpMeasurement;
import app.gps.Result2;
import app.callbacks2.ActivityCallback;
import logging.Logger2;
import tracker.SolutionMessage;

public final class SinglePointAverageCallback implements Function1 {
    public final ConnectionManager manager;
    public final ConnectionManager.DataListener listener;
    /**
     * Passed through unchanged as the last GcpMeasurement argument.
     */
    public final boolean useAverage;

    @Override
    public final Object invoke(Object p1) {
        Result2 r = (Result2) p1;
        if (!manager.isClosed) {
            Logger2.logger.log("SinglePointRecord Average = " + r, new Object[0]);
            SolutionMessage sm;
            if (r instanceof Result2.Success) {
                Result2.Success success = (Result2.Success) r;
                sm = (SolutionMessage) success.data;
            } else if (r instanceof Result2.Failure) {
                Result2.Failure failure = (Result2.Failure) r;
                sm = (SolutionMessage) failure.data;
            } else {
                sm = null;
            }

            RtkCoordinate rc = new RtkCoordinate(
                    sm.environment.coordinate.latitude,
                    sm.environment.coordinate.longitude,
                    sm.environment.coordinate.referenceAltitude,
                    sm.environment.coordinate.geoidSeparation,
                    sm.environment.correctionHeight
            );

            // The third array holds correctionHeight minus altitude in its middle slot: with
            // correctionHeight 12.5 and altitude 10.0 it is {0.0, 2.5, 0.0}. The first two arrays
            // are left with three null entries.
            GcpMeasurement measurement = new GcpMeasurement(
                    sm.environment.date,
                    rc,
                    sm.environment.horizontalAccuracy,
                    sm.environment.verticalAccuracy,
                    new Double[3],
                    new Double[3],
                    new Double[] {0.0, sm.environment.correctionHeight - sm.environment.coordinate.altitude, 0.0},
                    useAverage
            );
            ((ActivityCallback) listener).onLocationReady(null, measurement);
            manager.laserService = null;
        }
        return null;
    }

    public SinglePointAverageCallback(ConnectionManager gnssManager, ConnectionManager.DataListener recordListener, boolean flag) {
        this.manager = gnssManager;
        this.listener = recordListener;
        this.useAverage = flag;
    }
}
