/*
 * Turns a satellite Characteristic and an enabled flag into a notification request on the
 * connected peripheral. Both values are paired into a FixStatus, which SatelliteSetCallback logs
 * when the peripheral acknowledges.
 */
package app.gnss2;

import satellite.Characteristic;
import gnss.FixStatus;
import java.util.function.BiConsumer;
import app.peripheral.PeripheralOperations;

public final class SatelliteEnabledConsumer implements BiConsumer {
    public final ConnectionManager manager;

    @Override
    public final void accept(Object o1, Object o2) {
        ConnectionManager manager = this.manager;
        Characteristic satelliteCharacteristic = (Characteristic) o1;
        Boolean isEnabled = (Boolean) o2;

        FixStatus status = new FixStatus(isEnabled, satelliteCharacteristic);

        PeripheralOperations peripheral = manager.peripheral;
        // Without a peripheral, the request is dropped and nothing is logged.
        if (peripheral != null) {
            peripheral.setCharacteristicNotify(satelliteCharacteristic, isEnabled, new SatelliteSetCallback(status));
        }
    }

    public SatelliteEnabledConsumer(ConnectionManager arg) {
        this.manager = arg;
    }
}
