/*
 * Callback that BluetoothGpsService places on a network NTRIP task's error hook. It takes the
 * byte-array argument and sends it to the service's device when that device is a GattPeripheral.
 */
package app.gps2;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

import app.peripheral.GattPeripheral;

import kotlin.Unit;

import checks.Preconditions2;

public final class DataCallback extends Lambda implements Function2 {
    public final BluetoothGpsService service;

    public DataCallback(BluetoothGpsService service) {
        super(2);
        this.service = service;
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object i, Object e) {
        byte[] i2 = (byte[]) i;
        Error e2 = (Error) e;
        // A null byte array fails here before anything is sent; other device types drop the bytes
        // without notice.
        Preconditions2.checkNotNullParameter(i2, "i");
        if (this.service.device instanceof GattPeripheral) {
            ((GattPeripheral) this.service.device).sendBytes(i2);
        }
        return Unit.INSTANCE;
    }
}
