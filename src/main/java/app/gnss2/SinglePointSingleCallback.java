/*
 * Turns the result of a single-epoch point record into an RtkLocation for the data listener,
 * skipping it if the manager is closed. The solution is read from the result's data for both
 * Success and Failure. The location is delivered with a null measurement, the reverse of the
 * averaging path.
 */
package app.gnss2;

import kotlin.jvm.functions.Function1;
import app.gps.Result2;
import app.callbacks2.ActivityCallback;
import logging.Logger2;
import tracker.SolutionMessage;

public final class SinglePointSingleCallback implements Function1 {
    public final ConnectionManager manager;
    public final ConnectionManager.DataListener listener;

    @Override
    public final Object invoke(Object p1) {
        Result2 r = (Result2) p1;
        if (!manager.isClosed) {
            Logger2.logger.log("SinglePointRecord Single = " + r, new Object[0]);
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

            // Uses the same coordinate fields as the averaged path, with correctionHeight as the
            // fifth value.
            RtkCoordinate rc = new RtkCoordinate(
                    sm.environment.coordinate.latitude,
                    sm.environment.coordinate.longitude,
                    sm.environment.coordinate.referenceAltitude,
                    sm.environment.coordinate.geoidSeparation,
                    sm.environment.correctionHeight
            );

            // Adds the lastHdop and lastPeripheralData currently held by the manager, so the
            // location carries whatever values arrived before this result, or their initial values
            // if none did.
            RtkLocation location = new RtkLocation(
                    rc,
                    sm.environment.date,
                    sm.environment.horizontalAccuracy,
                    sm.environment.verticalAccuracy,
                    manager.lastHdop,
                    manager.lastPeripheralData
            );
            ((ActivityCallback) listener).onLocationReady(location, null);
        }
        return null;
    }

    public SinglePointSingleCallback(ConnectionManager gnssManager, ConnectionManager.DataListener recordListener) {
        this.manager = gnssManager;
        this.listener = recordListener;
    }
}
