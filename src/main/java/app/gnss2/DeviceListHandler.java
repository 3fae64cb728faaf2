/*
 * Handles a freshly scanned Bluetooth device list for ConnectionManager. It stores the list, keeps
 * the current device in it, and notifies the listener.
 */
package app.gnss2;

import android.bluetooth.BluetoothDevice;
import kotlin.jvm.functions.Function1;
import app.dialog4.GpsHelper;
import logging.Logger2;
import app.tasks.ExecutorRunnable;

import java.util.ArrayList;

public final class DeviceListHandler implements Function1 {
    public final ConnectionManager c;
    public final ConnectionManager.StatusListener callback;

    public DeviceListHandler(final ConnectionManager c, final ConnectionManager.StatusListener callback) {
        this.c = c;
        this.callback = callback;
    }

    @Override
    public final Object invoke(final Object p0) {
        final ConnectionManager c = this.c;
        final ConnectionManager.StatusListener callback = this.callback;
        final ArrayList list = (ArrayList)p0;
        Logger2.tree.log("Getting bluetooth devices list available", new Object[0]);
        // Nothing changes when the callback is null, the list is empty or Bluetooth is off. In
        // those cases the previous foundDevices is kept.
        if (callback != null && list.size() != 0 && GpsHelper.isBluetoothEnabled()) {
            // The scanned list object itself becomes foundDevices, so the add below also modifies
            // the caller's list.
            c.foundDevices = (ArrayList<BluetoothDevice>)list;
            // Appends the connected device if the scan missed it, so it still appears in the list.
            if (c.bluetoothDevice != null && !list.contains(c.bluetoothDevice)) {
                c.foundDevices.add(c.bluetoothDevice);
            }
            ((ExecutorRunnable)callback).onDevicesUpdated();
        }
        return null;
    }
}
