package gnss;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

import app.gnss2.ConnectionManager;
import app.tasks.ExecutorRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives the devices the Bluetooth scan currently sees. The manager's list is updated in place,
 * because the search dialog shows that same list: devices no longer seen are dropped, except the
 * last connected one, and new ones are appended. The callback then refreshes the dialog.
 */
public final class ScanResultHandler implements Function1<ArrayList<BluetoothDevice>, Unit> {
    public final ConnectionManager manager;
    public final ExecutorRunnable callback;

    public ScanResultHandler(ConnectionManager manager, ExecutorRunnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public Unit invoke(ArrayList<BluetoothDevice> devices) {
        ArrayList<BluetoothDevice> found = manager.foundDevices;
        BluetoothDevice last = manager.bluetoothDevice;
        found.removeIf(device -> !devices.contains(device) && !device.equals(last));
        for (BluetoothDevice device : devices) {
            if (!found.contains(device)) {
                found.add(device);
            }
        }
        callback.onDevicesChanged();
        return Unit.INSTANCE;
    }
}
