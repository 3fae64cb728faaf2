/*
 * Contract for a GPS service: setters for correction, distance, heading, speed and time listeners,
 * plus calls that start the service and switch updates on and off. BluetoothGpsService implements
 * it.
 */
package app.gps2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import java.util.Date;

import tracker.GpsCoordinate;

import kotlin.Unit;

public interface GpsCallbacks {
    public void setCorrectionListener(Function1<? super CorrectionStatus, Unit> listener);

    public void setDistanceListener(Function1<? super Double, Unit> listener);

    public void setHeadingListener(Function1<? super Double, Unit> listener);

    public void setSpeedListener(Function1<? super Double, Unit> listener);

    public void setTimeListener(Function2<? super Date, ? super GpsCoordinate, Unit> listener);

    public void disableUpdates();

    public void enableUpdates();

    public void start();
}
