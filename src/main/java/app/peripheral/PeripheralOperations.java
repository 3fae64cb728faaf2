/*
 * Declares the operations a peripheral offers, with results delivered through Kotlin Function1
 * callbacks rather than return values: every method returns void and each callback is typed to the
 * value it receives, such as VersionInfo, NmeaSentence, Battery, AckMessage or GnssData.
 */
package app.peripheral;

import android.content.Context;
import app.gnss3.AckMessage;
import gga.NmeaSentence;
import gnss.FixStatus;
import gnss.GnssData;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import satellite.Angle;
import satellite.Characteristic;
import tracker.ConnectionState;
import tracker.DeviceStatus.Battery;
import tracker.DeviceStatus.Measurement;
import tracker.DeviceStatus.VersionInfo;

public interface PeripheralOperations {

    void initialize(Context context);

    void requestConfiguration(Function1<? super VersionInfo, Unit> callback);

    void setNotifications(boolean enabled);

    void readSignal(Function1<? super NmeaSentence, Unit> callback);

    void readCharacteristic(Characteristic characteristic, Function1<? super FixStatus, Unit> callback);

    void requestInfo(Function1<? super Battery, Unit> callback);

    void observeErrors(Function1<? super ConnectionState, Unit> callback);

    void setCharacteristicNotify(Characteristic characteristic, boolean enable, Function1<? super AckMessage, Unit> callback);

    void writeCharacteristic(Angle angle, Function1<? super AckMessage, Unit> callback);

    void writeBytes(byte[] data, int size, Function1<? super Measurement, Unit> callback);

    void observeStatus(Function1<? super GnssData, Unit> callback);


    /**
     * initialize, setNotifications and disconnect take no callback, so they report nothing back
     * through this interface.
     */
    void disconnect();

}
