/*
 * Drives a GpsTracker, fitted with a 3000 ms AveragingTimer, by posting Accuracy and GpsCoordinate
 * events on EventBus and advancing Robolectric's paused main looper by hand. Each sample goes into
 * ticks and the final outcome into results. A test feeds three seconds of data; finish then
 * advances one more second and expects exactly one result, and it unwraps that result's
 * SolutionMessage whether the result is a Success or a Failure.
 */
package app.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.gps2.CorrectionStatus;
import app.gps2.GpsCallbacks;
import app.laser.LaserPeripheral;
import app.laser.LaserRecordingSession;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tracker.Accuracy;
import tracker.DeviceStatus;
import tracker.EnvironmentData;
import tracker.GpsCoordinate;
import tracker.SolutionMessage;

/**
 * A timed measurement: fixes and accuracies arrive as events, the tracker's timer samples them once
 * a second and averages the samples that meet the accuracy limits when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AveragingTimerTest {
    /** The receiver service's side of the tracker: only whether updates were switched off. */
    private static final class Service implements GpsCallbacks {
        /**
         * Set by disableUpdates, which the tests expect to have been called once a measurement
         * ends.
         */
        boolean disabled;

        @Override public void setCorrectionListener(Function1<? super CorrectionStatus, Unit> listener) { }
        @Override public void setDistanceListener(Function1<? super Double, Unit> listener) { }
        @Override public void setHeadingListener(Function1<? super Double, Unit> listener) { }
        @Override public void setSpeedListener(Function1<? super Double, Unit> listener) { }
        @Override public void setTimeListener(Function2<? super Date, ? super GpsCoordinate, Unit> listener) { }
        @Override public void disableUpdates() { disabled = true; }
        @Override public void enableUpdates() { }
        @Override public void start() { }
    }

    private final Service service = new Service();
    private final List<Result2<SolutionMessage>> ticks = new ArrayList<>();
    private final List<Result2<SolutionMessage>> results = new ArrayList<>();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private GpsTracker tracker;

    @Before
    public void threeSecondMeasurement() {
        tracker = new GpsTracker(service);
        // The first callback collects each per-second sample into ticks and the second the final
        // outcome into results; over 3000 ms the tests expect three ticks.
        tracker.timer = new AveragingTimer(3000, tracker, 3, r -> {
            ticks.add(r);
            return Unit.INSTANCE;
        }, r -> {
            results.add(r);
            return Unit.INSTANCE;
        });
    }

    @After
    public void unsubscribe() {
        // The default EventBus is process-wide, so the tracker is unregistered to keep it from
        // receiving the next test's events.
        EventBus.getDefault().unregister(tracker);
    }

    /** One second of the measurement with this fix; the first fix starts the timer. */
    private void second(double hAcc, double vAcc, double latitude, double longitude, double height) {
        // The flag is read before posting because the first fix clears it; that second only runs
        // pending work, while each later one advances the clock 1 s so the timer takes one sample.
        boolean first = tracker.firstFixPending;
        EventBus.getDefault().post(new Accuracy(hAcc, vAcc));
        EventBus.getDefault().post(new GpsCoordinate(latitude, longitude, height, 48.0));
        if (first) {
            looper.idle();
        } else {
            looper.idleFor(Duration.ofSeconds(1));
        }
    }

    private SolutionMessage finish() {
        // The first second advanced no clock and the next two advanced 1 s each, so this last
        // second brings the timer to its 3000 ms and fires the result.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(1, results.size());
        Result2<SolutionMessage> result = results.get(0);
        // Success and Failure both carry data, so the SolutionMessage of a refused measurement can
        // still be checked.
        return result instanceof Result2.Success
                ? ((Result2.Success<SolutionMessage>) result).data
                : ((Result2.Failure<SolutionMessage>) result).data;
    }

    @Test
    public void fixesAtTheAccuracyLimitsAreAveraged() {
        second(0.05, 0.1, 46.000001, 7.000001, 500.00);
        second(0.04, 0.08, 46.000003, 7.000002, 500.02);
        second(0.03, 0.06, 46.000002, 7.000003, 500.04);
        SolutionMessage average = finish();

        assertTrue(results.get(0) instanceof Result2.Success);
        assertEquals(3, ticks.size());
        EnvironmentData e = average.environment;
        // The means of the three fixes: latitude (46.000001 + 46.000003 + 46.000002) / 3 =
        // 46.000002, longitude 7.000002, height 500.02.
        assertEquals(46.000002, e.coordinate.latitude, 1e-9);
        assertEquals(7.000002, e.coordinate.longitude, 1e-9);
        assertEquals(500.02, e.coordinate.referenceAltitude, 1e-9);
        // Without a laser or a constant level only the device base (10 cm) is taken off the
        // altitude (ellipsoidal height + 48 m separation); the median of the three is used.
        assertEquals(548.02 - 0.10, e.correctionHeight, 1e-9);
        // 0.04 and 0.08 are both the mean and the median of the three accuracies, so these checks
        // do not tell the two apart.
        assertEquals(0.04, e.horizontalAccuracy, 1e-9);
        assertEquals(0.08, e.verticalAccuracy, 1e-9);
        assertTrue(service.disabled);
    }

    @Test
    public void aFixWorseThanRequiredIsLeftOutOfTheAverage() {
        second(0.02, 0.04, 46.000001, 7.000001, 500.00);
        // 0.06 horizontal is over the limit (0.05 passed in the first test), so the second tick
        // fails and only the first and third fixes are averaged: height (500.00 + 500.02) / 2 =
        // 500.01.
        second(0.06, 0.04, 46.100000, 7.100000, 510.00);
        second(0.02, 0.04, 46.000003, 7.000003, 500.02);
        SolutionMessage average = finish();

        assertTrue(ticks.get(1) instanceof Result2.Failure);
        assertTrue(results.get(0) instanceof Result2.Success);
        assertEquals(46.000002, average.environment.coordinate.latitude, 1e-9);
        assertEquals(500.01, average.environment.coordinate.referenceAltitude, 1e-9);
    }

    @Test
    public void aMeasurementWithMostFixesWorseThanRequiredIsRefused() {
        second(0.02, 0.04, 46.000001, 7.000001, 500.00);
        // 0.11 vertical here and 0.06 horizontal next each break a limit (0.1 and 0.05 passed in
        // the first test), so two of the three samples fail and the whole result is refused.
        second(0.02, 0.11, 46.000002, 7.000002, 500.01);
        second(0.06, 0.04, 46.000003, 7.000003, 500.02);
        SolutionMessage average = finish();

        assertTrue(results.get(0) instanceof Result2.Failure);
        assertFalse(average.valid);
    }

    @Test
    public void laserDistancesLowerTheHeightAndOneOutOfReachIsRefused() {
        // A peripheral that does nothing; the test delivers readings itself through
        // MeasurementHandler.
        tracker.laserMeasurement = new LaserPeripheral() {
            @Override public void startSession(LaserRecordingSession session,
                    Function1<? super DeviceStatus.Measurement, Unit> onEndCallback) { }
            @Override public void turnOnAt(LaserRecordingSession.LaserPosition position) { }
            @Override public void turnOff(LaserRecordingSession.LaserPosition position) { }
        };
        tracker.constantMeasurement = new LaserRecordingSession(LaserRecordingSession.ShotMode.fast,
                LaserRecordingSession.LaserPosition.bottom, 10);
        MeasurementHandler laser = new MeasurementHandler(tracker);
        EventBus.getDefault().post(new Accuracy(0.02, 0.04));
        EventBus.getDefault().post(new GpsCoordinate(46.0, 7.0, 500.0, 48.0));

        // With a laser session set, the first laser reading starts the timer, not the first fix.
        assertTrue(tracker.firstFixPending);
        // Readings are in millimetres: 1500 and 1600 average to the 1550 mm asserted below.
        laser.invoke(new DeviceStatus.Measurement(0, 0, 1500, 0));
        looper.idle();
        laser.invoke(new DeviceStatus.Measurement(0, 0, 1600, 0));
        looper.idleFor(Duration.ofSeconds(1));
        // 40001 mm is out of reach, so the third tick fails and this reading is left out of the
        // average.
        laser.invoke(new DeviceStatus.Measurement(0, 0, 40001, 0));
        looper.idleFor(Duration.ofSeconds(1));
        SolutionMessage average = finish();

        assertTrue(ticks.get(2) instanceof Result2.Failure);
        assertTrue(results.get(0) instanceof Result2.Success);
        // Base 10 cm, laser 5 cm and the distance in millimetres come off the 548 m altitude.
        assertEquals(548.0 - 0.15 - 1.55, average.environment.correctionHeight, 1e-9);
        // 548.0 − 0.15 − 1.55 = 546.30 m above; 1550 is the mean of the two readings that were
        // accepted.
        assertEquals(1550.0, average.environment.distance, 1e-9);
    }
}
