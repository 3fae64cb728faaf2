package app.gps;

import android.os.CountDownTimer;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import tracker.DeviceStatus.Measurement;

import checks.Preconditions2;

import kotlin.Unit;

/**
 * Stores each laser distance measurement in the tracker and starts the
 * tracker's timer on the first one.
 */
public final class MeasurementHandler extends Lambda implements Function1 {
    public MeasurementHandler(GpsTracker tracker) {
        super(1);
        this.tracker = tracker;
    }

    @Override
    public Object invoke(Object argument) {
        Measurement measurement = (Measurement) argument;
        Preconditions2.checkParameterNotNull(measurement, "measurement");
        GpsTracker gpsTracker = this.tracker;
        // Unlike onCoordinate, the first measurement starts the timer even when a constant measurement
        // is set. The timer must be assigned first.
        if (gpsTracker.firstFixPending) {
            CountDownTimer timer = gpsTracker.timer;
            if (timer != null) {
                timer.start();
                gpsTracker.firstFixPending = false;

            } else {
                Preconditions2.throwUninitialized("timer");
                throw null;
            }
        }

        // AveragingTimer divides this by 1000 when building the altitude offset.
        gpsTracker.tempState.laserDistance = measurement.distance;
        return Unit.INSTANCE;
    }

    public final GpsTracker tracker;
}
