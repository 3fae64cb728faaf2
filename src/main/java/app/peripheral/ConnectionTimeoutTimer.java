/*
 * Five-second watchdog on a peripheral link: each time it expires it checks whether Bluetooth is
 * usable and, if it is, restarts itself; otherwise it feeds a disconnect event into the
 * peripheral's GATT callback.
 */
package app.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.CountDownTimer;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

public final class ConnectionTimeoutTimer extends CountDownTimer {
    public final GattPeripheral peripheral;

    public ConnectionTimeoutTimer(GattPeripheral peripheral) {
        // Total run time and tick interval are both 5000 ms; onTick does nothing, so only onFinish
        // matters.
        super(5000L, 5000L);
        this.peripheral = peripheral;
    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
        BluetoothManager mg = this.peripheral.bluetoothManager;
        BluetoothAdapter adapter;
        // A missing manager or adapter counts the same as a disabled adapter. While the adapter
        // stays enabled, each expiry starts another 5000 ms round.
        boolean isBtEnable = mg != null && (adapter = mg.getAdapter()) != null && adapter.isEnabled();

        if (isBtEnable) {
            // Bluetooth still on: keep waiting.
            this.start();
        } else {
            // Bluetooth unavailable: report the link as disconnected.
            GattPeripheral peri = this.peripheral;
            // A reported disconnect, so the normal disconnect handling runs.
            peri.gattCallback.onConnectionStateChange(peri.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
    }
}
