/*
 * Receives Android GATT client events for one GattPeripheral and turns them into state on that
 * peripheral and into its callbacks. A connection passes through onConnectionStateChange, which
 * starts service discovery on STATE_CONNECTED. onServicesDiscovered then enables notifications,
 * issues reads, picks a no-response write characteristic, starts the peripheral's write loop on
 * its own thread and, after a delay, reports CONNECT. Notifications and successful reads both go
 * to GattPeripheral.handleCharacteristic. A disconnect closes the GATT handle, cancels the timeout
 * timer and clears writeLoopStarted, the flag shared by the two connection callbacks, so the next
 * connection can start a new loop.
 */
package app.peripheral

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Build
import logging.LogBuffer
import peripheral.logger.stopWriting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tracker.ConnectionState as ConnectionState2
import java.util.UUID

/**
 * Lint's missing-permission check is suppressed for the whole class, so the Bluetooth calls below
 * are made without any permission check in this code.
 */
@SuppressLint("MissingPermission")
public class PeripheralGattCallback(public val peripheral: GattPeripheral) :
    BluetoothGattCallback() {

    @Volatile
    private var writeLoopStarted: Boolean = false

    /**
     * For every state this method sets the shared GattPeripheral.connected flag, and it sends the
     * matching ConnectionState to both optional callbacks on peripheral.scope.
     */
    public override fun onConnectionStateChange(
        gatt: BluetoothGatt?,
        status: Int,
        newState: Int
    ) {
        super.onConnectionStateChange(gatt, status, newState)
        val mutableList = LogBuffer.lines
        // Both transitional states count as connected, so connected is true while connecting or
        // disconnecting and false only after a disconnect or an unknown state.
        GattPeripheral.connected = when (newState) {
            BluetoothProfile.STATE_CONNECTING -> {
                peripheral.scope.launch {
                    peripheral.onErrorCallback?.invoke(ConnectionState2.CONNECTING)
                    peripheral.onTimeoutCallback?.invoke(ConnectionState2.CONNECTING)
                }
                true
            }
            BluetoothProfile.STATE_CONNECTED -> {
                // The timer starts only on API 31 and above, but it is cancelled on every
                // disconnect whatever the API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    peripheral.timeoutTimer.start()
                }
                // This stores STATE_CONNECTED, which is 2, so that onServicesDiscovered can check
                // it before it reports CONNECT.
                peripheral.pendingIndex = newState
                // The result comes back asynchronously through onServicesDiscovered.
                gatt?.discoverServices()
                true
            }
            BluetoothProfile.STATE_DISCONNECTING -> {
                peripheral.scope.launch {
                    peripheral.onErrorCallback?.invoke(ConnectionState2.DISCONNECTING)
                    peripheral.onTimeoutCallback?.invoke(ConnectionState2.DISCONNECTING)
                }
                true
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                // The GNSS controller is shut down before the listeners hear DISCONNECTED.
                peripheral.gnssController?.shutdown(true)
                peripheral.scope.launch {
                    peripheral.onErrorCallback?.invoke(ConnectionState2.DISCONNECTED)
                    peripheral.onTimeoutCallback?.invoke(ConnectionState2.DISCONNECTED)
                }
                // Closing frees the client connection, so a new connection needs a new
                // BluetoothGatt.
                gatt?.close()
                peripheral.timeoutTimer.cancel()
                // Clearing the flag lets the next connection's discovery start a new write loop.
                writeLoopStarted = false
                // stopWriting runs on the logger's own scope, not on the peripheral's scope.
                peripheral.logger?.let { logger ->
                    logger.scope.launch {
                        logger.stopWriting()
                    }
                }
                false
            }

            else -> {
                peripheral.scope.launch {
                    peripheral.onErrorCallback?.invoke(ConnectionState2.OTHER)
                    peripheral.onTimeoutCallback?.invoke(ConnectionState2.OTHER)
                }
                gatt?.close()
                peripheral.timeoutTimer.cancel()
                writeLoopStarted = false
                false
            }
        }
    }

    /**
     * Each notification with a characteristic goes to handleCharacteristic; a null characteristic
     * is ignored.
     */
    public override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ) {
        super.onCharacteristicChanged(gatt, characteristic)
        if (characteristic != null) {
            GattPeripheral.Companion.handleCharacteristic(peripheral, characteristic)
        }
    }

    /**
     * A read is handled only when its status is 0; failed reads are dropped.
     */
    public override fun onCharacteristicRead(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        super.onCharacteristicRead(gatt, characteristic, status)
        if (status == GATT_SUCCESS) {
            if (characteristic != null) {
                GattPeripheral.Companion.handleCharacteristic(peripheral, characteristic)
            }
            val mutableList = LogBuffer.lines
        }
    }

    /**
     * This walks every characteristic of every service, but only once the discovery status is 0.
     */
    public override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        super.onServicesDiscovered(gatt, status)
        if (status == GATT_SUCCESS) {
            // The handle is stored on the peripheral only after discovery succeeds.
            peripheral.gatt = gatt
            if (gatt != null) {
                val services = gatt.getServices()
                if (services != null) {
                    for (service in services) {
                        for (characteristic in service.characteristics) {
                            for (descriptor in characteristic.descriptors) {
                                // Only the configuration descriptor gets ENABLE_NOTIFICATION_VALUE. A
                                // characteristic with several descriptors is read and has
                                // notifications enabled once per descriptor.
                                if (descriptor.uuid == CCCD_UUID) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                    gatt.writeDescriptor(descriptor)
                                }
                                gatt.readCharacteristic(characteristic)
                                gatt.setCharacteristicNotification(characteristic, true)
                            }
                            var writeCharacteristic: BluetoothGattCharacteristic? = null
                            // writeLoopStarted is set as soon as a match is found, so later
                            // no-response characteristics in any service fail this test.
                            if (characteristic.writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE && !writeLoopStarted) {
                                writeCharacteristic = characteristic
                            }
                            // This is assigned only for the first no-response characteristic, so
                            // other characteristics leave the value in place.
                            if (writeCharacteristic != null) {
                                peripheral.writeCharacteristic = writeCharacteristic
                            }
                            if (writeCharacteristic != null) {
                                val mutableList = LogBuffer.lines
                                // One thread running writeLoop starts per connection, for the
                                // first no-response characteristic found.
                                writeLoopStarted = true
                                // The loop runs on a plain thread outside peripheral.scope, so
                                // cancelling that scope does not stop it.
                                Thread { peripheral.writeLoop() }.start()
                            }
                            if (writeCharacteristic != null) {
                                val intRef = peripheral;
                                // With pendingIndex at 2 from the connect callback, this check
                                // passes, and CONNECT is reported once, 1700 ms after the write
                                // loop starts.
                                if (intRef.pendingIndex == BluetoothProfile.STATE_CONNECTED) {
                                    intRef.scope.launch(Dispatchers.IO) {
                                        delay(1700L)
                                        val mutableList = LogBuffer.lines
                                        // Both listeners are called on the main dispatcher, while
                                        // the state callbacks above call them on peripheral.scope.
                                        withContext(Dispatchers.Main) {
                                            peripheral.onErrorCallback?.invoke(ConnectionState2.CONNECT)
                                            peripheral.onTimeoutCallback?.invoke(ConnectionState2.CONNECT)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A failed discovery leaves gatt unset, starts no write loop and sends no callback.
            val mutableList3 = LogBuffer.lines
        }
    }

    /**
     * Write results are passed to super only, so a failed write has no effect here.
     */
    public override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        super.onCharacteristicWrite(gatt, characteristic, status)
    }

    public companion object {
        /**
         * Every status check in this class compares against this value.
         */
        public val GATT_SUCCESS: Int = 0

        /**
         * onServicesDiscovered writes ENABLE_NOTIFICATION_VALUE only to descriptors with this
         * UUID.
         */
        private val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
