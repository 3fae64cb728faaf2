// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A search for nearby receivers: it reports the devices found so far and can be stopped.
 */
public interface DefaultPeripheral {
    void stopScan();

    void setOnDevicesChangedListener(Function1<? super ArrayList<BluetoothDevice>, Unit> listener);
}
