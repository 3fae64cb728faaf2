package ntrip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import app.dialogs.MountPointParams;
import app.gnss2.ConnectionManager;
import app.gps2.BluetoothGpsService;
import app.location.Result;
import app.peripheral.GattPeripheral;
import app.peripheral.PeripheralConfiguration;
import app.prefs.AppPreferences;
import auth.Authentication;
import bg.DynamicType;
import bg.RateOfChangeMessages;
import gga.NmeaFactory;

import com.gardelio.host.receiver.GnssReceiver;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import ntrip.stub.NtripCaster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import satellite.Angle;
import tracker.ConnectionState;
import tracker.GgaMessage;

/**
 * NTRIP corrections from the caster stand-in (stubs/ntrip/stub/NtripCaster) set in the user's NTRIP
 * settings. The receiver SDK lets the mount-point listing and the caster connection run only once
 * it is authorized (DefaultNtripService.mountpoints, NetworkNtripTask.start), and it stays
 * unauthorized here, so the tests begin behind those checks: they run the request and connection
 * coroutines those methods hand on to, as the methods would once past the check.
 * HEER00CHE0 is an open mount point, ZIMM00CHE0 asks for the caster's login. The app sends the
 * login as an Authorization header taken back from HttpURLConnection.getRequestProperties(), which
 * Android's connection returns but the JDK's, that runs here, leaves out: here no login reaches the
 * caster, so the refusal test shows the app's handling of the caster's 401, not the password check.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripCorrectionsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.INSTANCE;
    private final ConnectionManager manager = ConnectionManager.INSTANCE;
    private NtripCaster caster;

    @Before
    public void setTheCasterUp() throws Exception {
        caster = new NtripCaster("rover", "secret");
        caster.addMount("HEER00CHE0", "Heerbrugg", "GPS+GLO+GAL", 47.41, 9.63, false);
        caster.addMount("ZIMM00CHE0", "Zimmerwald", "GPS+GLO+GAL+BDS", 46.88, 7.47, true);
        prefs.setStringPref(prefs.ntripHostname, "127.0.0.1", context);
        prefs.setIntPref(prefs.ntripPort, caster.port(), context);
        prefs.setStringPref(prefs.ntripUsername, "rover", context);
        savePassword("secret");
    }

    @After
    public void stop() {
        manager.reset();
        caster.stop();
    }

    private void savePassword(String password) {
        context.getSharedPreferences(prefs.ntripPassword.key, Context.MODE_PRIVATE).edit()
                .putString(prefs.ntripPassword.key, password).commit();
    }

    /** The caster login from the saved settings, as the connection dialog hands it on. */
    private NtripConnectionInformation savedCaster() {
        MountPointParams saved = prefs.getNtripConfig(context);
        manager.setConnectionParams(saved.host, saved.port, saved.mountPoint, saved.password);
        return manager.connectionParams;
    }

    private static void onIo(Function1<Continuation<? super Unit>, Object> body) {
        Function2<CoroutineScope, Continuation<? super Unit>, Object> block = (scope, continuation) -> body.invoke(continuation);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, block);
    }

    /** Lets the main looper and the app's IO and writer threads run until done holds (15 s at most). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a caster connection the way NetworkNtripTask.start does past its check. */
    private static List<ConnectionState> start(NetworkNtripTask task) {
        List<ConnectionState> states = new CopyOnWriteArrayList<>();
        task.task.onStateChange = state -> {
            states.add(state);
            return Unit.INSTANCE;
        };
        onIo(continuation -> ConnectNtripCoroutineKt.connectNtrip(task.task, continuation));
        return states;
    }

    @Test
    public void theSourcetableRequestReadsTheCastersMountPoints() throws Exception {
        NtripConnectionInformation login = savedCaster();
        assertFalse(Authentication.isAuthenticated);
        // DefaultNtripService.mountpoints past its check: the caster's root, with the saved login.
        Method open = DefaultNtripService.class.getDeclaredMethod("openHttpConnection", NtripConnectionInformation.class, String.class);
        open.setAccessible(true);
        SocketRequest request = new SocketRequest((HttpURLConnection) open.invoke(new DefaultNtripService(), login, null));
        AtomicReference<Result<byte[]>> result = new AtomicReference<>();
        request.onResult = answer -> {
            result.set(answer);
            return Unit.INSTANCE;
        };
        onIo(continuation -> ConnectMountContinuationKt.connectMount(request, continuation));
        runUntil(() -> result.get() != null);

        assertTrue(result.get() instanceof Result.Success);
        // Read to the end: the head, one STR record per mount point, and the table's end.
        String table = new String(((Result.Success<byte[]>) result.get()).bytes, StandardCharsets.US_ASCII);
        assertTrue(table.startsWith("SOURCETABLE 200 OK\r\n"));
        assertTrue(table.contains("\r\n\r\nSTR;HEER00CHE0;Heerbrugg;RTCM 3.2;;2;GPS+GLO+GAL;"));
        assertTrue(table.contains("\r\nSTR;ZIMM00CHE0;Zimmerwald;RTCM 3.2;;2;GPS+GLO+GAL+BDS;"));
        assertTrue(table.endsWith("\r\nENDSOURCETABLE\r\n"));
        // The parse into the list the mount-point dialog shows runs inside the checked method.
    }

    @Test
    public void theMountPointsRtcmReachesTheReceiverAndTheReceiversFixesGoToTheCaster() throws Exception {
        GnssReceiver receiver = new GnssReceiver("NorthRover RTK 2417", "C4:7F:0E:21:24:17");
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The receiver link as the connection dialog builds it.
        GattPeripheral peripheral = new GattPeripheral(receiver.advertise(context), null, new PeripheralConfiguration(
                RateOfChangeMessages.HZ_10, Angle.ANGLE_10, true, true, true, true, true, true, true, DynamicType.PEDESTRIAN));
        peripheral.initialize(context);
        AtomicReference<GgaMessage> fix = new AtomicReference<>();
        peripheral.readSignal(sentence -> {
            if (sentence.gga() != null) {
                fix.set(sentence.gga());
            }
            return Unit.INSTANCE;
        });
        runUntil(() -> receiver.commands.size() >= 8);
        receiver.setFix(47.4000153, 9.6200328, 452.318, GnssReceiver.RTK_FLOAT, 21, 0.6, 0.05, 0.08);
        receiver.sendFix();
        runUntil(() -> fix.get() != null);

        // ListenerDispatcher.onNtripConnectionChanged: the task for the saved caster, around the receiver.
        NtripConnectionInformation login = savedCaster();
        NetworkNtripTask task = (NetworkNtripTask) manager.correctionSource.connect(login, "HEER00CHE0", fix.get());
        new BluetoothGpsService(peripheral, task);
        List<ConnectionState> states = start(task);
        runUntil(() -> states.contains(ConnectionState.CONNECT));
        assertEquals(List.of(ConnectionState.CONNECTING, ConnectionState.CONNECT), states);
        assertEquals(List.of(fix.get().raw), caster.positions);

        // What the receiver took before the corrections: the end of its configuration.
        int before = receiver.otherBytes.size();
        byte[] station = rtcm(1005, 2417);
        caster.publish("HEER00CHE0", station);
        runUntil(() -> receiver.otherBytes.size() >= before + station.length);
        assertArrayEquals(station, corrections(receiver, before));

        // The next block goes on once a fix the receiver sends (once a second) went up to the caster.
        byte[] antenna = rtcm(1033, 2417);
        caster.publish("HEER00CHE0", antenna);
        for (int second = 0; second < 15 && receiver.otherBytes.size() < before + station.length + antenna.length; second++) {
            receiver.sendFix();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        runUntil(() -> receiver.otherBytes.size() >= before + station.length + antenna.length);
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.writeBytes(station);
        both.writeBytes(antenna);
        assertArrayEquals(both.toByteArray(), corrections(receiver, before));
        assertTrue(caster.positions.size() >= 2);
        assertTrue(caster.positions.get(1).matches("\\$GNGGA,[0-9.]+,4724\\.00092,N,00937\\.20197,E,5,21,.*"));
        task.cancel();
        peripheral.disconnect();
    }

    @Test
    public void aLoginTheCasterRefusesEndsInTheConnectionError() throws Exception {
        savePassword("wrong");
        String body = "GNGGA,101530.00,4652.8000,N,00728.2000,E,1,12,0.8,900.0,M,47.4,M,,";
        GgaMessage position = (GgaMessage) new NmeaFactory().create(new String(GnssReceiver.nmea(body), StandardCharsets.US_ASCII).trim(),
                Arrays.asList(body.split(",", -1)));
        NtripConnectionInformation login = savedCaster();
        NetworkNtripTask task = (NetworkNtripTask) manager.correctionSource.connect(login, "ZIMM00CHE0", position);
        List<ConnectionState> states = start(task);
        runUntil(() -> states.size() == 3);

        assertEquals(List.of(ConnectionState.CONNECTING, ConnectionState.ERROR, ConnectionState.DISCONNECTED), states);
        assertTrue(ConnectionState.ERROR.getMessage().startsWith("HTTP/1.1 401 Unauthorized\r\n"));
        assertFalse(task.isRunning());
    }

    private static byte[] corrections(GnssReceiver receiver, int from) {
        byte[] all = receiver.otherBytes.toByteArray();
        return Arrays.copyOfRange(all, from, all.length);
    }

    /** An RTCM 3 frame: preamble, 10-bit length, a payload opening with the message type and station, CRC-24Q. */
    private static byte[] rtcm(int type, int station) {
        byte[] payload = new byte[19];
        payload[0] = (byte) (type >> 4);
        payload[1] = (byte) ((type & 0x0F) << 4 | station >> 8);
        payload[2] = (byte) station;
        for (int i = 3; i < payload.length; i++) {
            payload[i] = (byte) (i * 37 + type);
        }
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xD3;
        frame[1] = (byte) (payload.length >> 8);
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        int crc = 0;
        for (int i = 0; i < payload.length + 3; i++) {
            crc ^= (frame[i] & 0xFF) << 16;
            for (int bit = 0; bit < 8; bit++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        frame[frame.length - 3] = (byte) (crc >> 16);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        return frame;
    }
}
