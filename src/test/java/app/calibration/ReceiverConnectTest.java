package app.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.ListenerDispatcher;
import app.gnss2.ConnectionManager;
import app.gnss2.GpsStatusCallback;
import app.gnss2.NtripResponseCallback;
import app.ixtanix.IxtaNixFragment;
import app.prefs.AppPreferences;
import auth.Authentication;
import app.gps2.FixQuality;
import app.tasks.ExecutorRunnable;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;
import com.gardelio.host.ReceiverNearby;
import com.gardelio.host.receiver.GnssReceiver;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import ntrip.ConnectNtripCoroutineKt;
import ntrip.Mountpoint;
import ntrip.NetworkNtripTask;
import ntrip.stub.NtripCaster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cloud.stub.CloudStub;
import tracker.ConnectionState;

/**
 * The receiver connection from the capture screen's RTK status panel, with the receiver stand-in
 * (GnssReceiver) advertising nearby. The receiver SDK lets the scan start only once it is
 * authorized, and nothing authorizes it before a receiver is connected, so the first test ends at
 * the refused scan. The second begins behind that gate: the device is handed to the dialog's list
 * as a scan would find it (the flag stays false), and the test goes on from picking it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ReceiverConnectTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.INSTANCE;
    private final GnssReceiver receiver = new GnssReceiver("NorthRover RTK 2417", "C4:7F:0E:21:24:17");

    @Before
    public void startOnTheCaptureScreenWithAReceiverNearby() {
        ReceiverNearby.setUp(context, receiver);
    }

    private CloudStub cloud;
    private NtripCaster caster;

    @After
    public void dropTheLink() {
        ConnectionManager.INSTANCE.reset();
        // A validation marks the shared manager authenticated, and its streams replay the last
        // fix to new subscribers; reset() leaves both, so later screens would start from them.
        ConnectionManager manager = ConnectionManager.INSTANCE;
        manager.isAuthenticated = false;
        dropTheFixes(manager);
        manager.historySubject = null;
        if (cloud != null) {
            cloud.stop();
        }
        if (caster != null) {
            caster.stop();
        }
    }

    /** The fix streams, which replay the last fix to new subscribers, are made anew on the next subscription. */
    public static void dropTheFixes(ConnectionManager manager) {
        manager.locationSubject = null;
        manager.horizontalAccuracySubject = null;
        manager.verticalAccuracySubject = null;
        manager.hdopSubject = null;
        manager.peripheralSubject = null;
        manager.pvtSubject = null;
        manager.dopSubject = null;
        manager.satelliteStream = null;
    }

    private VidocConnectionFragment openConnectionDialog(MainActivity main) {
        IxtaNixFragment panel = (IxtaNixFragment) main.getSupportFragmentManager().findFragmentById(R.id.ixtanix_main);
        assertNotNull(panel);
        panel.stateView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = panel.getChildFragmentManager().findFragmentByTag("VidocConnectionActivityDialog");
        assertTrue(dialog instanceof VidocConnectionFragment);
        return (VidocConnectionFragment) dialog;
    }

    private static void press(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Focuses the field and types the text key by key, as a user does. */
    private static void type(EditText field, String text) {
        assertTrue(field.requestFocus());
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out after the looper ran, and checks that its dialog gave it room. */
    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue("list height " + list.getHeight(), list.getHeight() > 400);
        assertTrue("list width " + list.getWidth(), list.getWidth() > 600);
        return list;
    }

    /** Lets the main looper and the app's writer and IO threads run until done holds (15 s at most). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePanelOpensTheConnectionDialogWhoseScanWaitsForTheReceiverSdkAuthorization() {
        MainActivity main = (MainActivity) AppLauncher.launch();
        VidocConnectionFragment dialog = openConnectionDialog(main);

        assertTrue(dialog.getDialog().isShowing());
        // The dialog built a scanner, but the SDK refused to scan: the receiver, though
        // advertising, is not listed.
        assertTrue(ConnectionManager.INSTANCE.session instanceof bluetooth.BluetoothScanner);
        assertFalse(Authentication.isAuthenticated);
        assertTrue(ShadowLog.getLogsForTag("[BLUETOOTH]").stream()
                .anyMatch(log -> log.msg.equals("Error: Authentication.")));
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertTrue(ConnectionManager.INSTANCE.foundDevices.isEmpty());
    }

    @Test
    public void aPickedReceiverConnectsTakesTheConfigurationAndItsFixStatusAndSatellitesReachTheApp() throws Exception {
        ReceiverNearby.saveCaster(context);
        MainActivity main = (MainActivity) AppLauncher.launch();
        VidocConnectionFragment dialog = openConnectionDialog(main);
        ReceiverNearby.listAsFound(context, receiver);

        press(dialog.bluetoothLayout);
        assertNotNull(dialog.bluetoothDialog);
        assertTrue(dialog.bluetoothDialog.isShowing());
        androidx.recyclerview.widget.RecyclerView list = dialog.bluetoothDialog.list;
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(receiver.name, ((android.widget.TextView) row.findViewById(R.id.recyclerview_list_bluetooth_name)).getText().toString());
        row.findViewById(R.id.imageview_bluetooth_list_background).performClick();
        assertFalse(dialog.bluetoothDialog.isShowing());

        // The app configures the receiver command by command, each after the last one's ACK.
        runUntil(() -> receiver.commands.size() >= 8 && ConnectionManager.INSTANCE.connectionState != null);
        assertTrue(receiver.isConnected());
        assertTrue(receiver.commands.size() >= 8);
        assertEquals(ConnectionManager.ConnectionState.WAITING_FOR_GGA, ConnectionManager.INSTANCE.connectionState);
        assertEquals(receiver.name, dialog.bluetoothTitle.getText().toString());
        assertEquals(context.getString(R.string.rtk_bluetooth_acquiring), dialog.bluetoothSubtitle.getText().toString());

        receiver.setFix(47.4000153, 9.6200328, 452.318, GnssReceiver.RTK_FIXED, 21, 0.6, 0.012, 0.019);
        receiver.sendFix();
        runUntil(() -> ConnectionManager.INSTANCE.pvtSubject != null && ConnectionManager.INSTANCE.pvtSubject.hasValue());
        // The first GGA completes the link; the dialog shows it connected at the next one.
        receiver.sendFix();
        String connected = context.getString(R.string.rtk_bluetooth_connected);
        runUntil(() -> connected.equals(dialog.bluetoothSubtitle.getText().toString()));
        ConnectionManager manager = ConnectionManager.INSTANCE;
        assertEquals(FixQuality.rtkFixedAmbiguitySolution, manager.activeFix.quality);
        assertEquals(Integer.valueOf(21), manager.activeFix.satelliteCount);
        assertEquals(21, manager.pvtSubject.getValue().satelliteCount);
        assertEquals(0.6, manager.dopSubject.getValue().horizontalDop, 1e-9);
        assertEquals(ConnectionManager.ConnectionState.CONNECT, manager.connectionState);
        assertEquals(context.getString(R.string.rtk_bluetooth_connected), dialog.bluetoothSubtitle.getText().toString());

        receiver.setFix(47.4000160, 9.6200301, 452.290, GnssReceiver.RTK_FLOAT, 17, 0.9, 0.21, 0.35);
        receiver.sendFix();
        runUntil(() -> manager.pvtSubject.getValue().satelliteCount == 17);
        assertEquals(FixQuality.rtkFloatingAmbiguitySolution, manager.activeFix.quality);
        assertEquals(17, manager.pvtSubject.getValue().satelliteCount);

        // Connect asks the cloud to authorize this receiver for the user; the replacement has no
        // authorization to give, so the receiver is refused and the SDK stays unauthorized.
        cloud = CloudHost.start();
        dialog.offsetXEdit.setText("0");
        dialog.offsetYEdit.setText("0");
        dialog.offsetZEdit.setText("1.8");
        press(dialog.connectText);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.rtk_error_device_not_valid), shadowOf(refusal).getMessage().toString());
        assertTrue(cloud.requests().stream().anyMatch(request -> request.contains("device-authorizations/2417/")));
        assertFalse(Authentication.isAuthenticated);
    }

    @Test
    public void aNewUserValidatesTheCasterPicksAMountPointAndAnInputCrsAndConnects() throws Exception {
        caster = new NtripCaster("rover", "secret");
        caster.addMount("HEER00CHE0", "Heerbrugg", "GPS+GLO+GAL", 47.41, 9.63, false);
        caster.addMount("ZIMM00CHE0", "Zimmerwald", "GPS+GLO+GAL+BDS", 46.88, 7.47, true);
        MainActivity main = (MainActivity) AppLauncher.launch();
        VidocConnectionFragment dialog = openConnectionDialog(main);
        ConnectionManager manager = ConnectionManager.INSTANCE;
        assertFalse(dialog.validateButton.isEnabled());
        assertFalse(dialog.connectText.isEnabled());

        // The receiver, from its list.
        ReceiverNearby.listAsFound(context, receiver);
        press(dialog.bluetoothLayout);
        RecyclerView receivers = laidOut(dialog.bluetoothDialog.list);
        receivers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview_bluetooth_list_background).performClick();
        runUntil(() -> receiver.commands.size() >= 8 && manager.connectionState != null);
        receiver.setFix(47.4000153, 9.6200328, 452.318, GnssReceiver.RTK_FLOAT, 21, 0.6, 0.05, 0.08);
        receiver.sendFix();
        runUntil(() -> manager.activeFix != null);

        // The caster, typed in: with the receiver linked, Validate opens.
        type(dialog.ntripHostnameEdit, "127.0.0.1");
        type(dialog.ntripPortEdit, String.valueOf(caster.port()));
        type(dialog.ntripUsernameEdit, "rover");
        assertFalse(dialog.validateButton.isEnabled());
        type(dialog.ntripPasswordEdit, "secret");
        assertTrue(dialog.validateButton.isEnabled());
        press(dialog.validateButton);
        assertEquals(View.VISIBLE, dialog.connectProgress.getVisibility());
        // The receiver SDK keeps the caster's mount-point listing closed.
        assertTrue(ShadowLog.getLogsForTag("[NTRIPService]").stream().anyMatch(log -> log.msg.equals("Error: Authentication")));

        // Behind the gate: the listing hands the caster's mount points to the validation, which
        // tries the first one with the receiver's fix; that connection is run past its own check.
        Mountpoint heerbrugg = new Mountpoint();
        heerbrugg.name = "HEER00CHE0";
        Mountpoint zimmerwald = new Mountpoint();
        zimmerwald.name = "ZIMM00CHE0";
        new NtripResponseCallback(manager, new ExecutorRunnable(dialog, 10)).invoke(List.of(heerbrugg, zimmerwald), "success");
        NetworkNtripTask trial = (NetworkNtripTask) manager.connectTask;
        Handler mainThread = new Handler(Looper.getMainLooper());
        trial.task.onStateChange = state -> {
            mainThread.post(() -> trial.statusListener.invoke(state));
            return Unit.INSTANCE;
        };
        Function2<CoroutineScope, kotlin.coroutines.Continuation<? super Unit>, Object> connect =
                (scope, continuation) -> ConnectNtripCoroutineKt.connectNtrip(trial.task, continuation);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, connect);
        runUntil(() -> dialog.sitesDialog != null && dialog.sitesDialog.isShowing());
        assertEquals(ConnectionManager.ValidationResult.VALID, dialog.viewModel.validationLive.getValue());
        assertEquals(context.getString(R.string.rtk_ntrip_validated), dialog.validateButton.getText().toString());
        assertEquals(View.INVISIBLE, dialog.connectProgress.getVisibility());
        assertEquals("127.0.0.1", prefs.getNtripConfig(context).host);

        // The mount point, from the caster's list: Connect opens.
        RecyclerView mounts = laidOut(dialog.sitesDialog.mountPointList);
        assertEquals(2, mounts.getAdapter().getItemCount());
        mounts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview_mountpoint_list_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.sitesDialog.isShowing());
        assertEquals("ZIMM00CHE0", dialog.mountpointTitle.getText().toString());
        assertEquals("ZIMM00CHE0", prefs.getStringPref(prefs.ntripMountpoint, context));
        assertTrue(dialog.connectText.isEnabled());
        // The dialog's rescans do not bring the receiver list back over it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(dialog.bluetoothDialog.isShowing());

        // The input coordinate system, from its search list.
        press(dialog.crsLayout);
        runUntil(() -> dialog.crsDialog.recyclerView.getAdapter() != null);
        RecyclerView systems = laidOut(dialog.crsDialog.recyclerView);
        int wgs84 = -1;
        for (int i = 0; i < systems.getAdapter().getItemCount(); i++) {
            TextView name = systems.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.recyclerview_list_cs_name);
            if (name.getText().toString().equals("WGS 84")) {
                wgs84 = i;
            }
        }
        press(systems.findViewHolderForAdapterPosition(wgs84).itemView.findViewById(R.id.container));
        assertFalse(dialog.crsDialog.isShowing());
        assertEquals("WGS 84", dialog.crsTitle.getText().toString());
        assertEquals("EPSG:4326", dialog.crsSubtitle.getText().toString());

        // Connect asks the cloud to authorize the receiver, which the replacement refuses.
        cloud = CloudHost.start();
        dialog.offsetZEdit.setText("1.8");
        press(dialog.connectText);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(context.getString(R.string.rtk_error_device_not_valid),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(4326, prefs.getIntPref(AppPreferences.inputCsCode, context));
        assertEquals("WGS 84", prefs.getStringPref(AppPreferences.inputCsName, context));

        // Behind the gate: the receiver authorized, the corrections client goes to the picked
        // mount point of the validated caster.
        new ListenerDispatcher(dialog.viewModel, 14).onNtripConnectionChanged(true, true);
        assertEquals("ZIMM00CHE0", manager.statusMessage);
        assertEquals("127.0.0.1", manager.connectionParams.hostname);
        assertEquals(caster.port(), manager.connectionParams.port);
        new GpsStatusCallback(manager).invoke(ConnectionState.CONNECT);
        assertTrue(manager.isConnected);
        assertFalse(Authentication.isAuthenticated);

        // The receiver's next fix reaches the capture screen's panel.
        receiver.sendFix();
        IxtaNixFragment panel = (IxtaNixFragment) main.getSupportFragmentManager().findFragmentById(R.id.ixtanix_main);
        String rtkFloat = context.getString(R.string.rtk_info_status_float);
        runUntil(() -> rtkFloat.equals(panel.stateView.statusText.getText().toString()));
        assertEquals(rtkFloat, panel.stateView.statusText.getText().toString());
    }
}
