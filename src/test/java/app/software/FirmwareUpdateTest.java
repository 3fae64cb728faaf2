/*
 * Drives DefaultSoftwareProcess against a local cloud stub and a simulated receiver reached
 * through GattPeripheral under Robolectric's shadowed Bluetooth. Each test starts the stub, stores
 * the wanted version in SETTINGS under nextVersionKey, calls update, and then polls with runUntil
 * because work runs on the main looper and on real background threads. The first test follows a
 * version the stub holds through download, write, progress and the report made by
 * fetchNextVersion. The second asks for a version the stub lacks and expects an error message with
 * nothing queued.
 */
package app.software;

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

import app.peripheral.GattPeripheral;
import app.peripheral.PeripheralConfiguration;
import bg.DynamicType;
import bg.RateOfChangeMessages;
import satellite.Angle;
import status.ByteHolder;

import com.gardelio.host.CloudHost;
import com.gardelio.host.receiver.GnssReceiver;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.stub.CloudStub;

/**
 * The firmware update of a connected receiver against the cloud's replacement. Nothing in the app
 * starts it and nothing in it stores the next version, so the test stores it as the receiver SDK
 * would and calls the update and the report itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private CloudStub cloud;

    @After
    public void stopTheCloud() {
        cloud.stop();
    }

    /** Lets the main looper and the app's writer and IO threads run until done holds (15 s at most). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Each of the 300 rounds advances the main looper 100 ms and sleeps 50 ms of real time, so
        // the wait ends after 300 × 50 ms = 15 s of sleeping even if done never holds, and the
        // assertions then report the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // A last idle runs whatever the final round posted to the main looper, so callbacks queued
        // after the last check still run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNextVersionIsDownloadedFromTheCloudWrittenToTheReceiverAndReported() throws Exception {
        cloud = CloudHost.start();
        // Eight distinct bytes let the tail comparison below catch reordered, missing or repeated
        // bytes.
        byte[] firmware = {0x10, 0x21, 0x32, 0x43, 0x54, 0x65, 0x76, 0x07};
        cloud.firmware().addFirmware(7, firmware);
        GnssReceiver receiver = new GnssReceiver("NorthRover RTK 2417", "C4:7F:0E:21:24:17");
        // Scan and connect permissions and an enabled adapter must be in place before initialize.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        GattPeripheral peripheral = new GattPeripheral(receiver.advertise(context), null, new PeripheralConfiguration(
                RateOfChangeMessages.HZ_10, Angle.ANGLE_10, true, true, true, true, true, true, true, DynamicType.PEDESTRIAN));
        peripheral.initialize(context);
        // Waiting for at least eight commands at the receiver lets initialization's writes arrive
        // before the update starts writing firmware.
        runUntil(() -> receiver.commands.size() >= 8);

        DefaultSoftwareProcess process = new DefaultSoftwareProcess(context, peripheral);
        // commit stores the version synchronously, so it is in place before update reads it.
        context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putInt(process.nextVersionKey, 7).commit();
        // Thread-safe lists, because the status and progress callbacks may run on threads other
        // than the test's.
        List<ByteHolder> statuses = new CopyOnWriteArrayList<>();
        List<Double> progress = new CopyOnWriteArrayList<>();
        // The callbacks are Kotlin function types, so each lambda returns Unit.INSTANCE.
        process.update((status, message) -> {
            statuses.add(status);
            return Unit.INSTANCE;
        }, percent -> {
            progress.add(percent);
            return Unit.INSTANCE;
        });
        // The wait ends only when progress has reached 100 and the receiver holds at least as many
        // other bytes as the firmware has.
        runUntil(() -> progress.contains(100.0) && receiver.otherBytes.size() >= firmware.length);

        assertTrue(cloud.requests().contains("GET /super-crm/private/api/software/7"));
        assertEquals(List.of(ByteHolder.START_UPDATE), statuses);
        // Eight firmware bytes give nine progress reports.
        assertEquals(firmware.length + 1, progress.size());
        byte[] written = receiver.otherBytes.toByteArray();
        // otherBytes can hold bytes written before the firmware, so only its last eight bytes are
        // compared.
        assertArrayEquals(firmware, Arrays.copyOfRange(written, written.length - firmware.length, written.length));
        // Started and not ended until the device's new version is reported.
        assertTrue(process.isUpdatePending());

        // fetchNextVersion reports the device's version; the wait ends once the stub has recorded
        // a version for the model name.
        process.fetchNextVersion();
        runUntil(() -> cloud.firmware().deviceVersion("NorthRover") != null);
        assertEquals(Integer.valueOf(7), cloud.firmware().deviceVersion("NorthRover"));
        assertFalse(process.isUpdatePending());
    }

    @Test
    public void aVersionTheCloudDoesNotHoldEndsInTheUpdateErrorAndStaysPending() throws Exception {
        cloud = CloudHost.start();
        // The stub holds only version 7, while 8 is stored as the next version below.
        cloud.firmware().addFirmware(7, new byte[] {0x10, 0x21});
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        GattPeripheral peripheral = new GattPeripheral(new GnssReceiver("NorthRover RTK 2417", "C4:7F:0E:21:24:17")
                .advertise(context), null, new PeripheralConfiguration(RateOfChangeMessages.HZ_10, Angle.ANGLE_10,
                true, true, true, true, true, true, true, DynamicType.PEDESTRIAN));
        DefaultSoftwareProcess process = new DefaultSoftwareProcess(context, peripheral);
        context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putInt(process.nextVersionKey, 8).commit();
        List<String> messages = new CopyOnWriteArrayList<>();
        process.update((status, message) -> {
            messages.add(status + " " + message);
            return Unit.INSTANCE;
        }, percent -> Unit.INSTANCE);
        runUntil(() -> !messages.isEmpty());

        assertEquals(List.of("ERROR_UPDATE Update error. Restart your device to try again"), messages);
        // No firmware bytes were queued for the peripheral, which was never initialized in this
        // test.
        assertTrue(peripheral.writeQueue.isEmpty());
        assertTrue(process.isUpdatePending());
    }
}
