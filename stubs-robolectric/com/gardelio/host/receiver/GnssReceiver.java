// Stand-in for the GNSS receiver, a Bluetooth LE device, on Robolectric's Bluetooth shadows: it
// advertises, accepts a GATT link, answers the app's UBX commands and streams the fix set on it.
package com.gardelio.host.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * One receiver. It advertises its name on the adapter's LE scanner; a GATT connection to it gets a
 * serial service with a notify characteristic (receiver to app) and a write-without-response
 * characteristic (app to receiver). Bytes the app writes are put together into UBX frames: each
 * UBX-CFG-VALSET is kept and answered with UBX-ACK-ACK, other bytes are kept as they came.
 * sendFix() sends the fix that setFix() set, as the receiver does once a second: NMEA GGA and GST,
 * UBX NAV-PVT and NAV-DOP, and a battery frame. Replies and messages reach the app on the main
 * looper, one frame per notification.
 */
public final class GnssReceiver {
    /** GGA fix quality values. */
    public static final int SINGLE = 1;
    public static final int RTK_FIXED = 4;
    public static final int RTK_FLOAT = 5;

    static final UUID SERVICE = UUID.fromString("0000fe40-cc7a-482a-984a-7f2ed5b3e58f");
    static final UUID FROM_RECEIVER = UUID.fromString("0000fe42-8e22-4541-9d4c-21edae82ed19");
    static final UUID TO_RECEIVER = UUID.fromString("0000fe41-8e22-4541-9d4c-21edae82ed19");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;

    /** Whole UBX frames the app wrote, in order. */
    public final List<byte[]> commands = new ArrayList<>();
    /** Bytes the app wrote that open no UBX frame. */
    public final ByteArrayOutputStream otherBytes = new ByteArrayOutputStream();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream inbound = new ByteArrayOutputStream();
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic fromReceiver;

    private double latitude;
    private double longitude;
    private double height;
    private int quality;
    private int satellites;
    private double hdop;
    private double horizontalError;
    private double verticalError;
    private int battery = 87;
    private int timeOfWeek;

    public GnssReceiver(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Makes the receiver visible to LE scans on the context's Bluetooth adapter. */
    public BluetoothDevice advertise(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, null, -58, SystemClock.elapsedRealtimeNanos()));
        return device;
    }

    /** The position, GGA quality, satellites in use, HDOP and 1-sigma errors (m) of the next fixes. */
    public void setFix(double latitude, double longitude, double height, int quality, int satellites,
                       double hdop, double horizontalError, double verticalError) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.height = height;
        this.quality = quality;
        this.satellites = satellites;
        this.hdop = hdop;
        this.horizontalError = horizontalError;
        this.verticalError = verticalError;
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Sends one epoch of the current fix. */
    public void sendFix() {
        String time = LocalTime.now(ZoneOffset.UTC).toString().replace(":", "");
        time = time.substring(0, Math.min(9, time.length()));
        notifyApp(nmea(String.format(Locale.ROOT, "GNGGA,%s,%s,%s,%s,%s,%d,%02d,%.2f,%.3f,M,47.400,M,%s,%s",
                time, degreesMinutes(Math.abs(latitude), 2), latitude < 0 ? "S" : "N",
                degreesMinutes(Math.abs(longitude), 3), longitude < 0 ? "W" : "E",
                quality, satellites, hdop, height - 47.4,
                quality >= RTK_FIXED ? "1.0" : "", quality >= RTK_FIXED ? "0001" : "")));
        notifyApp(nmea(String.format(Locale.ROOT, "GNGST,%s,%.3f,%.3f,%.3f,0.0,%.3f,%.3f,%.3f",
                time, horizontalError, horizontalError, horizontalError, horizontalError / Math.sqrt(2),
                horizontalError / Math.sqrt(2), verticalError)));
        timeOfWeek = (int) (System.currentTimeMillis() % 604_800_000L);
        notifyApp(ubx(0x01, 0x07, navPvt()));
        notifyApp(ubx(0x01, 0x04, navDop()));
        notifyApp(new byte[]{0x02, (byte) battery, 0x00});
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        fromReceiver = new BluetoothGattCharacteristic(FROM_RECEIVER,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        fromReceiver.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic toReceiver = new BluetoothGattCharacteristic(TO_RECEIVER,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(fromReceiver);
        service.addCharacteristic(toReceiver);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(fromReceiver);
        shadow.setGattCallback(new Link());
        main.post(() -> shadow.notifyConnection(address));
    }

    /** Passes the link's events to the app, and hands the app's writes to the receiver first. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            take(characteristic.getValue().clone());
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }

    /** Bytes from the app; runs on the app's writer thread. */
    private synchronized void take(byte[] piece) {
        inbound.write(piece, 0, piece.length);
        byte[] bytes = inbound.toByteArray();
        int start = 0;
        while (start < bytes.length) {
            if ((bytes[start] & 0xFF) != 0xB5) {
                otherBytes.write(bytes[start]);
                start++;
                continue;
            }
            if (bytes.length - start < 6) {
                break;
            }
            int length = (bytes[start + 4] & 0xFF) | (bytes[start + 5] & 0xFF) << 8;
            if (bytes.length - start < length + 8) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(bytes, start, start + length + 8);
            start += length + 8;
            command(frame);
        }
        inbound.reset();
        inbound.write(bytes, start, bytes.length - start);
    }

    private void command(byte[] frame) {
        byte[] check = checksum(frame, 2, frame.length - 2);
        if (frame[1] != 0x62 || check[0] != frame[frame.length - 2] || check[1] != frame[frame.length - 1]) {
            return;
        }
        synchronized (commands) {
            commands.add(frame);
        }
        // CFG-VALSET (class 0x06, id 0x8A) is taken and acknowledged.
        if (frame[2] == 0x06 && (frame[3] & 0xFF) == 0x8A) {
            byte[] ack = ubx(0x05, 0x01, new byte[]{frame[2], frame[3]});
            main.post(() -> notifyApp(ack));
        }
    }

    @SuppressWarnings("deprecation")
    private void notifyApp(byte[] frame) {
        if (!isConnected()) {
            return;
        }
        fromReceiver.setValue(frame);
        app.onCharacteristicChanged(gatt, fromReceiver);
    }

    private byte[] navPvt() {
        ByteBuffer p = ByteBuffer.allocate(92).order(ByteOrder.LITTLE_ENDIAN);
        p.putInt(0, timeOfWeek);
        p.put(20, (byte) 3);
        p.put(21, (byte) (0x01 | (quality == RTK_FIXED ? 0x80 : quality == RTK_FLOAT ? 0x40 : 0)));
        p.put(23, (byte) satellites);
        p.putInt(24, (int) Math.round(longitude * 1e7));
        p.putInt(28, (int) Math.round(latitude * 1e7));
        p.putInt(32, (int) Math.round(height * 1000));
        p.putInt(36, (int) Math.round((height - 47.4) * 1000));
        p.putInt(40, (int) Math.round(horizontalError * 1000));
        p.putInt(44, (int) Math.round(verticalError * 1000));
        p.putShort(76, (short) Math.round(hdop * 150));
        return p.array();
    }

    private byte[] navDop() {
        ByteBuffer p = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        p.putInt(0, timeOfWeek);
        double vdop = hdop * 1.6;
        double pdop = Math.hypot(hdop, vdop);
        double tdop = hdop * 0.8;
        p.putShort(4, (short) Math.round(Math.hypot(pdop, tdop) * 100));
        p.putShort(6, (short) Math.round(pdop * 100));
        p.putShort(8, (short) Math.round(tdop * 100));
        p.putShort(10, (short) Math.round(vdop * 100));
        p.putShort(12, (short) Math.round(hdop * 100));
        p.putShort(14, (short) Math.round(hdop * 70));
        p.putShort(16, (short) Math.round(hdop * 70));
        return p.array();
    }

    public static byte[] ubx(int type, int id, byte[] payload) {
        byte[] frame = new byte[payload.length + 8];
        frame[0] = (byte) 0xB5;
        frame[1] = 0x62;
        frame[2] = (byte) type;
        frame[3] = (byte) id;
        frame[4] = (byte) payload.length;
        frame[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 6, payload.length);
        byte[] check = checksum(frame, 2, frame.length - 2);
        frame[frame.length - 2] = check[0];
        frame[frame.length - 1] = check[1];
        return frame;
    }

    /** The UBX 8-bit Fletcher checksum over bytes [from, to). */
    static byte[] checksum(byte[] bytes, int from, int to) {
        int a = 0;
        int b = 0;
        for (int i = from; i < to; i++) {
            a = (a + (bytes[i] & 0xFF)) & 0xFF;
            b = (b + a) & 0xFF;
        }
        return new byte[]{(byte) a, (byte) b};
    }

    public static byte[] nmea(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return String.format(Locale.ROOT, "$%s*%02X\r\n", body, sum).getBytes(StandardCharsets.US_ASCII);
    }

    private static String degreesMinutes(double degrees, int degreeDigits) {
        int whole = (int) degrees;
        double minutes = (degrees - whole) * 60;
        return String.format(Locale.ROOT, "%0" + degreeDigits + "d%08.5f", whole, minutes);
    }
}
