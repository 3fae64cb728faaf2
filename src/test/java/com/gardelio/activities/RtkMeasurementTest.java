/*
 * Runs the app's RTK measurement path in Robolectric against a simulated GNSS receiver that
 * records the commands it gets and sends the fixes it is given. Before each test the receiver is
 * set up as nearby and the phone is given an accelerometer. After each test the ConnectionManager
 * singleton is reset, since its state outlives the test. connectTheReceiver picks the receiver in
 * the capture screen's RTK panel, waits for configuration and a fix, then reports authorization
 * and a connected caster. measureANewGlobalPoint opens a new point's measurement screen, and
 * holdLevel feeds level accelerometer readings. The tests check the missing-requirements refusal
 * and that a finished laser shot sends the re-enable command.
 */
package com.gardelio.activities;

import static com.gardelio.activities.GcpCollectionsActivityTest.idle;
import static com.gardelio.activities.GcpCollectionsActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.actions.ListenerDispatcher;
import app.calibration.VidocConnectionFragment;
import app.gnss2.ConnectionManager;
import app.gnss2.GpsStatusCallback;
import app.gps2.BluetoothGpsService;
import app.gps2.CorrectionStatus;
import app.gps2.FixQuality;
import app.ixtanix.IxtaNixFragment;
import app.laser.LaserService;
import app.laser.ShotTimer;
import app.peripheral.GattPeripheral;
import app.prefs.AppPreferences;
import auth.Authentication;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.ReceiverNearby;
import com.gardelio.host.receiver.GnssReceiver;
import analytics.AppStatus;
import com.gardelio.views.GcpEditGlobalPoint;
import feature.FeatureState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import of.UbxValsetCommands;

import tracker.ConnectionState;

/**
 * Measuring a global point with the RTK receiver linked. The receiver is picked as
 * ReceiverConnectTest does; the cloud's authorization of the receiver, which the replacement
 * never gives, is where the tests begin: the app's reply handler is told the receiver was
 * authorized and the caster link reports CONNECT, while the receiver SDK's flag stays false.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class RtkMeasurementTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * App-wide preferences singleton; values set here stay for the rest of the process.
     */
    private final AppPreferences prefs = AppPreferences.INSTANCE;
    /**
     * Simulated receiver: setFix stores a fix, sendFix sends it, and commands records each command
     * the app writes to it.
     */
    private final GnssReceiver receiver = new GnssReceiver("NorthRover RTK 2417", "C4:7F:0E:21:24:17");
    /**
     * Singleton shared by the app and this test; the test reads its fields to see the link's
     * state.
     */
    private final ConnectionManager manager = ConnectionManager.INSTANCE;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void receiverNearbyAndPhoneWithAccelerometer() {
        ReceiverNearby.setUp(context, receiver);
        // Shadow of the real sensor service, through which the test adds a sensor and pushes
        // events to registered listeners.
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Gives the phone an accelerometer, so the measurement screen's level bubble has readings
        // to use.
        sensors.addSensor(accelerometer);
    }

    @After
    public void dropTheLink() {
        // Clears the link so the next test starts with no connection.
        manager.reset();
    }

    /**
     * Each round moves the looper 100 ms forward and sleeps 50 ms of real time, so background
     * threads can progress. It stops once done holds, or after 300 rounds: at most 30 s of looper
     * time and 15 s of wall time. It never fails on timeout; the assertions that follow do.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // A final idle runs whatever became due in the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the capture screen's RTK panel: the receiver is picked from the list and configured. */
    private void connectTheReceiver() throws InterruptedException {
        // The caster settings and the input coordinate system are stored before the app starts, so
        // it reads them at launch.
        ReceiverNearby.saveCaster(context);
        prefs.setStringPref(prefs.inputCsName, "WGS 84", context);
        // The code 4326 goes with the "WGS 84" name just stored.
        prefs.setIntPref(prefs.inputCsCode, 4326, context);
        MainActivity main = (MainActivity) AppLauncher.launch();
        IxtaNixFragment panel = (IxtaNixFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.ixtanix_main);
        // Tapping the panel's state view opens the connection dialog as a child fragment, found
        // below by its tag.
        panel.stateView.performClick();
        idle(400);
        VidocConnectionFragment dialog = (VidocConnectionFragment) panel.getChildFragmentManager()
                .findFragmentByTag("VidocConnectionActivityDialog");
        // The receiver is made discoverable before the Bluetooth list opens, so it is listed at
        // position 0.
        ReceiverNearby.listAsFound(context, receiver);
        tap(dialog.bluetoothLayout);
        idle(100);
        // The list is laid out at 800 by 800 so the holder at position 0 exists to be clicked.
        androidx.recyclerview.widget.RecyclerView list = dialog.bluetoothDialog.list;
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview_bluetooth_list_background).performClick();
        // Waits until at least eight configuration commands have reached the receiver and the
        // manager has a connection state.
        runUntil(() -> receiver.commands.size() >= 8 && manager.connectionState != null);
        assertTrue(receiver.isConnected());
        // An RTK fixed fix with HDOP 0.6, the value the first test reads back.
        receiver.setFix(47.4000153, 9.6200328, 452.318, GnssReceiver.RTK_FIXED, 21, 0.6, 0.012, 0.019);
        receiver.sendFix();
        // Waits until the manager holds the fix.
        runUntil(() -> manager.activeFix != null);

        // Behind the gate: the receiver authorized, the corrections client built around the link,
        // and the caster link up.
        new ListenerDispatcher(dialog.viewModel, 14).onNtripConnectionChanged(true, true);
        // Reports the caster link as connected through the manager's status callback.
        new GpsStatusCallback(manager).invoke(ConnectionState.CONNECT);
        assertTrue(manager.isConnected);
        assertTrue(manager.peripheralClient instanceof BluetoothGpsService);
        // The SDK's authentication flag stays false even though the app was told the receiver is
        // authorized.
        assertFalse(Authentication.isAuthenticated);
    }

    /** A new global point's measure button, and the measurement screen it opens. */
    private GCPMeasurementActivity measureANewGlobalPoint() {
        // Reuses GcpActivityImportTest's way of opening a collection.
        GCPActivity collection = new GcpActivityImportTest().openCollection();
        tap(collection.newPointBottomButton);
        // The screen is built by hand from the intent the collection started for a result, because
        // Robolectric records started activities without creating them.
        GCPCreateActivity create = Robolectric.buildActivity(GCPCreateActivity.class,
                shadowOf(collection).getNextStartedActivityForResult().intent).setup().get();
        idle(500);
        GcpEditGlobalPoint point = create.globalPointView;
        // An antenna offset is typed before measuring starts.
        point.antennaOffsetEdit.setText("1.8");
        point.measureLayout.performClick();
        idle(300);
        // Built the same way from the measure button's started intent.
        GCPMeasurementActivity activity = Robolectric.buildActivity(GCPMeasurementActivity.class,
                shadowOf(create).getNextStartedActivityForResult().intent).setup().get();
        idle(300);
        return activity;
    }

    /** The phone held upright and level; a second later the bubble counts it stable and measuring starts. */
    private void holdLevel() {
        // Forty identical readings, with gravity nearly all along the y axis, read as a phone held
        // upright and level.
        for (int i = 0; i < 40; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0.1f, 9.78f, -0.1f}).build());
        }
        idle(1000);
    }

    @Test
    public void withAnRtkFixFromTheReceiverMeasuringStartsAndStopsAtTheReceiverSdkAuthorization() throws Exception {
        connectTheReceiver();
        receiver.sendFix();
        // Waits until the fix has set both HDOP and the correction status.
        runUntil(() -> manager.lastHdop != -1 && manager.lastPeripheralData != null);
        assertEquals(0.6, manager.lastHdop, 1e-9);
        // An RTK fixed fix is reported as an ambiguous correction, with the RTK fixed ambiguity
        // solution as its cause.
        assertEquals(CorrectionStatus.ambiguousCorrection, manager.lastPeripheralData);
        assertEquals(FixQuality.rtkFixedAmbiguitySolution, manager.lastPeripheralData.getCause());
        GCPMeasurementActivity activity = measureANewGlobalPoint();
        // The receiver panel is shown at the start beside the tabs, the bubble below it.
        for (View part : new View[]{activity.gnssStateContainer, activity.gcpTab, activity.bubbleView,
                activity.findViewById(R.id.textview_gcp_timer), activity.cancelLayout}) {
            GcpMeasurementTest.assertOnScreen(part);
        }
        // The receiver panel ends left of the tabs, and the measurement layout starts below it.
        assertTrue(activity.gnssStateContainer.getRight() <= activity.gcpTab.getLeft());
        assertTrue(activity.measurementLayout.getTop() >= activity.gnssStateContainer.getBottom());
        // On the Map tab the receiver panel sits on the map and is drawn over it.
        tap(activity.gcpTab.mapTab);
        GcpMeasurementTest.assertOnScreen(activity.gnssStateContainer);
        ViewGroup screen = (ViewGroup) activity.mapLayout.getParent();
        // A later child index in the same parent is drawn later, so the panel is drawn over the
        // map.
        assertTrue(screen.indexOfChild(activity.gnssStateContainer) > screen.indexOfChild(activity.mapLayout));
        // Back to the list tab before measuring.
        tap(activity.gcpTab.listTab);

        holdLevel();
        // One fix a second for two seconds past the measuring time, so the measurement has had
        // time to end.
        for (int second = 0; second < activity.measureDuration + 2; second++) {
            receiver.sendFix();
            idle(1000);
        }

        // Ready, but the SDK keeps the receiver's updates off and the averaging is never begun,
        // so the measurement ends as failed, refused for missing RTK requirements.
        assertFalse(activity.isMeasuring.get());
        // The manager reports OTHER and is inactive, so no averaging began.
        assertEquals(AppStatus.OTHER, manager.connectionStatus);
        assertFalse(manager.isActive);
        // The single-point recorder logs the authentication error.
        assertTrue(ShadowLog.getLogsForTag("[SINGLEPOINT RECORDING]").stream()
                .anyMatch(log -> log.msg.equals("Error: Authentication")));
        // The Bluetooth GPS service is not left running.
        assertFalse(((BluetoothGpsService) manager.peripheralClient).running);
        // No measuring timer was left running.
        assertNull(activity.timer);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(refused);
        assertTrue(refused.isShowing());
        assertEquals(context.getString(R.string.gcp_measurement_error_rtk_requirements_missing_message),
                shadowOf(refused).getMessage().toString());
        // The refusal keeps the screen open rather than finishing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void measuringBeforeTheReceiverReportsHdopAndCorrectionStatusIsRefusedForMissingRtkRequirements() throws Exception {
        connectTheReceiver();
        GCPMeasurementActivity activity = measureANewGlobalPoint();
        // No fix has come in since the corrections client was built around the link.
        assertEquals(-1.0, manager.lastHdop, 0.0);
        assertNull(manager.lastPeripheralData);

        // Holding level is enough to start measuring, which is refused at once for lack of HDOP
        // and correction status.
        holdLevel();

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(refused);
        assertTrue(refused.isShowing());
        assertEquals(context.getString(R.string.gcp_measurement_error_rtk_requirements_missing_message),
                shadowOf(refused).getMessage().toString());
        assertEquals(AppStatus.OTHER, manager.connectionStatus);
        assertFalse(activity.isMeasuring.get());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theEndOfALaserShotTurnsBackOnWhatItsStartTurnedOff() throws Exception {
        connectTheReceiver();
        // The link's peripheral is cast to GattPeripheral so the test can set its flag.
        GattPeripheral peripheral = (GattPeripheral) manager.peripheral;
        // As a PVT message from the receiver sets it.
        peripheral.navigationEnabled = true;
        // Commands sent so far; only later ones belong to the shot.
        int sent = receiver.commands.size();
        // Calls the timer's onFinish directly instead of waiting out 6000 ms.
        new ShotTimer(6000, new LaserService(peripheral)).onFinish();
        // Waits until the shot's end has sent at least one new command.
        runUntil(() -> receiver.commands.size() > sent);
        // The first new command is the one that turns the feature back on.
        assertArrayEquals(UbxValsetCommands.enableFeatureCommand(FeatureState.ENABLE, false), receiver.commands.get(sent));
    }
}
