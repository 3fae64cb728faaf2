package app.gps2;

import functions.BiFunction;

import lambda.LambdaBase;

import app.peripheral.GattPeripheral;

import types.Unit;

import util.Preconditions2;

/**
 * Forwards each chunk of correction bytes from the network connection to the device.
 */
public final class DataCallback extends LambdaBase implements BiFunction {
    public final BluetoothGpsService service;

    public DataCallback(BluetoothGpsService service) {
        super(2);
        this.service = service;
    }

    @Override // functions.BiFunction
    public Object invoke(Object i, Object e) {
        byte[] i2 = (byte[]) i;
        Error e2 = (Error) e;
        // The byte array must be non-null. A device that is not a GattPeripheral receives nothing.
        Preconditions2.checkNotNullParameter(i2, "i");
        if (this.service.device instanceof GattPeripheral) {
            ((GattPeripheral) this.service.device).sendBytes(i2);
        }
        return Unit.INSTANCE;
    }
}
