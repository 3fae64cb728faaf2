// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package app.peripheral;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import app.gnss3.AckMessage;
import buffer.DataBuffer;
import gga.NmeaSentence;
import gnss.FixStatus;
import gnss.GnssData;
import gnss.message.MessageParser;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import nf.MessageParseException;
import of.UbxValsetCommands;
import peripheral.logger.LogEvent;
import peripheral.logger.PeripheralLogger;
import satellite.Angle;
import satellite.Characteristic;
import tracker.ConnectionState;
import tracker.DeviceStatus;
import tracker.ParsedMessage;

/**
 * The Bluetooth LE link to the receiver. Bytes to the receiver go through a queue that a writer
 * thread sends in pieces on the write characteristic; bytes from it are parsed frame by frame and
 * handed to the registered callbacks on the main thread.
 */
public class GattPeripheral implements PeripheralOperations {
    /** Largest payload of one write without response at the default ATT MTU. */
    private static final int WRITE_PIECE = 20;
    /** Bytes kept while waiting for the rest of a frame before they are dropped. */
    private static final int MAX_PENDING = 8192;

    public static boolean connected;

    public final BluetoothDevice bluetoothDevice;
    public final PeripheralLogger logger;
    public final PeripheralConfiguration config;
    public final CoroutineScope scope;
    public final PeripheralGattCallback gattCallback;
    public final ConnectionTimeoutTimer timeoutTimer;
    public final Sequencer sequencer = new Sequencer();
    public final MessageParser parser = new MessageParser();
    public final LinkedBlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<>();

    public BluetoothManager bluetoothManager;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic writeCharacteristic;
    public GnssController gnssController;
    public DataBuffer dataBuffer;
    public int pendingIndex;
    public boolean trackingEnabled;
    public boolean navigationEnabled;
    public boolean awaitingReply;

    public Function1<? super ConnectionState, Unit> onErrorCallback;
    public Function1<? super ConnectionState, Unit> onTimeoutCallback;
    public Function1<? super NmeaSentence, Unit> onResponseCallback;
    public Function1<? super NmeaSentence, Unit> onFixCallback;
    public Function1<? super GnssData, Unit> onStatusCallback;
    public Function1<? super FixStatus, Unit> onSatelliteCallback;
    public Function1<? super DeviceStatus.VersionInfo, Unit> onNavigationCallback;
    public Function1<? super DeviceStatus.Battery, Unit> onBatteryCallback;
    public Function1<? super DeviceStatus.Measurement, Unit> pendingWriteCallback;
    public Function1<? super AckMessage, Unit> pendingAck;
    public Function1<? super AckMessage, Unit> onSentCallback;
    public Function1<? super AckMessage, Unit> onValueCallback;
    public Map<Characteristic, Function1<AckMessage, Unit>> satelliteCallbacks = new LinkedHashMap<>();

    /** Configuration commands not yet sent; the readiness signals stop once it ran empty. */
    private final LinkedBlockingQueue<byte[]> configuration;
    private boolean configurationDone;

    /** Received bytes not yet parsed into a whole frame, and their offset in the stream. */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int streamOffset;

    public GattPeripheral(BluetoothDevice bluetoothDevice, PeripheralLogger logger, PeripheralConfiguration config) {
        this.bluetoothDevice = bluetoothDevice;
        this.logger = logger;
        this.config = config;
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()
                .plus(new BleExceptionHandler(CoroutineExceptionHandler.Key, this)));
        this.gattCallback = new PeripheralGattCallback(this);
        this.timeoutTimer = new ConnectionTimeoutTimer(this);
        // Each readiness signal sends the next configuration command, and the last one the
        // drainer's closing byte.
        this.configuration = new LinkedBlockingQueue<>(Arrays.asList(configurationCommands(config)));
        this.sequencer.connectedCallback = new WriteQueueDrainer(configuration, this, new WriteState(this));
    }

    /** Stops the receiver's navigation processing when the link drops. */
    public interface GnssController {
        void shutdown(boolean now);
    }

    /** Hands readiness signals to whoever sends the queued commands. */
    public static final class Sequencer {
        public Function1<? super Boolean, Unit> connectedCallback;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Parses the bytes a characteristic delivered and dispatches each whole frame. */
        public static void handleCharacteristic(GattPeripheral peripheral, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                peripheral.receive(value);
            }
        }
    }

    private static byte[][] configurationCommands(PeripheralConfiguration config) {
        return new byte[][]{
                UbxValsetCommands.measurementRateCommand(config.rateOfChangeMessages, true),
                UbxValsetCommands.elevationAngleCommand(config.elevationValue),
                gnssCommand(Characteristic.GLONASS, config.glonassActivate),
                gnssCommand(Characteristic.BEI_DOU, config.beidouActivate),
                gnssCommand(Characteristic.GALILEO, config.galileoActivate),
                gnssCommand(Characteristic.QZSS, config.qzssActivate),
                gnssCommand(Characteristic.SBAS, config.sbassActivate),
                UbxValsetCommands.dynamicModelCommand(config.dynamicType, true),
        };
    }

    private static byte[] gnssCommand(Characteristic system, boolean enable) {
        return enable ? UbxValsetCommands.enableGnssCommand(system) : UbxValsetCommands.disableGnssCommand(system);
    }

    private synchronized void receive(byte[] value) {
        if (logger != null) {
            logger.log(value, LogEvent.DID_RECEIVE);
        }
        pending.write(value, 0, value.length);
        byte[] frame = pending.toByteArray();
        ParsedMessage message;
        try {
            message = parser.parse(streamOffset, frame);
        } catch (MessageParseException e) {
            // A frame cut across notifications waits for the rest; anything else is dropped.
            if ("IncompleteMessage".equals(e.getMessage()) && frame.length < MAX_PENDING) {
                return;
            }
            message = null;
        } catch (Exception e) {
            message = null;
        }
        streamOffset += frame.length;
        pending.reset();
        if (message != null) {
            dispatch(message);
        }
    }

    private void dispatch(ParsedMessage message) {
        if (message.nmea != null) {
            launch(new BroadcastUpdateResultSignal(this, message.nmea, null));
        }
        if (message.gnss != null) {
            launch(new BroadcastUpdateDataDispatch(this, message.gnss, null));
            if (message.gnss.navState != null) {
                // A reply means the receiver took the last command.
                signalReady();
            }
        }
        DeviceStatus status = message.status;
        if (status != null) {
            if (status.battery != null) {
                launch(new BroadcastUpdateRequestSignal(this, status.battery, null));
            } else if (status.direction != null) {
                launch(new BroadcastUpdateFeedbackSignal(this, status.direction, null));
            } else if (status.authStatus != null) {
                launch(new BroadcastUpdateUnitSignal(this, status.authStatus, null));
            } else {
                launch(new BroadcastUpdateCompleteSignal(this, status, null));
            }
        }
    }

    /** Lets the sequencer send the next configuration command, until none is left. */
    private synchronized void signalReady() {
        if (configurationDone) {
            return;
        }
        configurationDone = configuration.isEmpty();
        launch(new BroadcastUpdateConnectedSignal(this, null));
    }

    @SuppressWarnings("unchecked")
    private void launch(Function2 block) {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    /** Queues bytes for the writer thread. */
    public void sendBytes(byte[] bytes) {
        writeQueue.add(bytes);
    }

    /** Queues one chunk of a software update. */
    public void write(byte[] bytes) {
        sendBytes(bytes);
    }

    /**
     * Runs on its own thread once the write characteristic is known: first signals that commands
     * may be sent, then writes queued bytes in pieces until the link goes away.
     */
    public void writeLoop() {
        signalReady();
        try {
            while (true) {
                byte[] bytes = writeQueue.take();
                BluetoothGatt currentGatt = gatt;
                BluetoothGattCharacteristic characteristic = writeCharacteristic;
                if (currentGatt == null || characteristic == null) {
                    return;
                }
                for (int start = 0; start < bytes.length; start += WRITE_PIECE) {
                    byte[] piece = Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + WRITE_PIECE));
                    characteristic.setValue(piece);
                    currentGatt.writeCharacteristic(characteristic);
                    Thread.sleep(15L);
                }
            }
        } catch (InterruptedException | SecurityException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void initialize(Context context) {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
            }
        } catch (SecurityException e) {
            gattCallback.onConnectionStateChange(null, 0, 0);
        }
    }

    @Override
    public void requestConfiguration(Function1<? super DeviceStatus.VersionInfo, Unit> callback) {
        onNavigationCallback = callback;
    }

    @Override
    public void setNotifications(boolean enabled) {
        BluetoothGatt currentGatt = gatt;
        if (currentGatt == null) {
            return;
        }
        try {
            for (BluetoothGattService service : currentGatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    currentGatt.setCharacteristicNotification(characteristic, enabled);
                }
            }
        } catch (SecurityException e) {
            // Without the Bluetooth permission nothing changes.
        }
    }

    @Override
    public void readSignal(Function1<? super NmeaSentence, Unit> callback) {
        onFixCallback = callback;
    }

    @Override
    public void readCharacteristic(Characteristic characteristic, Function1<? super FixStatus, Unit> callback) {
        onSatelliteCallback = callback;
    }

    @Override
    public void requestInfo(Function1<? super DeviceStatus.Battery, Unit> callback) {
        onBatteryCallback = callback;
    }

    @Override
    public void observeErrors(Function1<? super ConnectionState, Unit> callback) {
        onErrorCallback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setCharacteristicNotify(Characteristic characteristic, boolean enable, Function1<? super AckMessage, Unit> callback) {
        satelliteCallbacks.put(characteristic, (Function1<AckMessage, Unit>) callback);
        awaitingReply = true;
        sendBytes(gnssCommand(characteristic, enable));
    }

    @Override
    public void writeCharacteristic(Angle angle, Function1<? super AckMessage, Unit> callback) {
        onValueCallback = callback;
        awaitingReply = true;
        sendBytes(UbxValsetCommands.elevationAngleCommand(angle));
    }

    @Override
    public void writeBytes(byte[] data, int size, Function1<? super DeviceStatus.Measurement, Unit> callback) {
        pendingWriteCallback = callback;
        sendBytes(data);
    }

    @Override
    public void observeStatus(Function1<? super GnssData, Unit> callback) {
        onStatusCallback = callback;
    }

    @Override
    public void disconnect() {
        writeQueue.clear();
        BluetoothGatt currentGatt = gatt;
        if (currentGatt != null) {
            try {
                currentGatt.disconnect();
            } catch (SecurityException e) {
                gattCallback.onConnectionStateChange(currentGatt, 0, 0);
            }
        }
    }
}
