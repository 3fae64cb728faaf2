/*
 * Links a Bluetooth peripheral to an NTRIP correction source, and holds the running flag and
 * source that UpdateCoroutine reads. The constructor wires three callbacks. Bytes from a network
 * task go to the device through DataCallback. Device responses go to ResponseCallback. A timeout
 * reporting disconnection cancels the source through DisconnectListener. start,
 * startWithStateListener and enableUpdates act only when Authentication.isAuthenticated is true;
 * otherwise they log an error and change nothing. Coroutines run on the main dispatcher, with
 * failures sent to ExceptionHandler.
 */
package app.gps2;

import android.util.Log;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

import auth.Authentication;

import buffer.DataBuffer;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.MainDispatcherLoader;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import java.util.Date;

import ntrip.NetworkNtripTask;
import ntrip.NtripTask;

import app.peripheral.GattPeripheral;
import app.peripheral.PeripheralOperations;

import kotlinx.coroutines.CoroutineScopeKt;

import tracker.ConnectionState;
import tracker.GpsCoordinate;

import kotlin.Unit;

public final class BluetoothGpsService implements GpsCallbacks {
    public final PeripheralOperations device;
    /**
     * The listener fields are only assigned by the setters below, each replacing any earlier
     * listener; null is accepted.
     */
    public Function1<? super CorrectionStatus, Unit> correctionListener;
    public Function1<? super Double, Unit> speedListener;
    public Function1<? super Double, Unit> distanceListener;
    public Function2<? super Date, ? super GpsCoordinate, Unit> timeListener;
    public final CoroutineScope scope;
    public Function1<? super Double, Unit> headingListener;
    /**
     * Read by UpdateCoroutine: while false, accuracy and coordinate events are not posted, though
     * fixes still reach the correction source.
     */
    public boolean running;
    public final NtripTask source;

    public BluetoothGpsService(PeripheralOperations device, NtripTask source) {
        this.device = device;
        this.source = source;
        // Callbacks are wired only for a GattPeripheral device and a NetworkNtripTask
        // source. Other implementations get no forwarding.
        if (device instanceof GattPeripheral) {
            ((GattPeripheral) device).onResponseCallback = new ResponseCallback(this);
        }
        if (source instanceof NetworkNtripTask) {
            ((NetworkNtripTask) source).task.onError = new DataCallback(this);
        }
        if (device instanceof GattPeripheral) {
            ((GattPeripheral) device).onTimeoutCallback = new DisconnectListener(this);
        }
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        MainCoroutineDispatcher mainDispatcher = MainDispatcherLoader.dispatcher;
        CoroutineName name = new CoroutineName("GPSService");
        // The context joins the main dispatcher with the name GPSService. The exception handler is
        // added next, so uncaught coroutine failures go to ExceptionHandler instead of the default
        // handler.
        CoroutineContext context = CoroutineContext.DefaultImpls.plus(mainDispatcher, name);
        scope = CoroutineScopeKt.CoroutineScope(context.plus(new ExceptionHandler(CoroutineExceptionHandler.Key)));
    }

    @Override
    public void setSpeedListener(Function1<? super Double, Unit> listener) {
        speedListener = listener;
    }

    @Override
    public void setCorrectionListener(Function1<? super CorrectionStatus, Unit> listener) {
        correctionListener = listener;
    }

    @Override
    public void setTimeListener(Function2<? super Date, ? super GpsCoordinate, Unit> listener) {
        timeListener = listener;
    }

    @Override
    public void setHeadingListener(Function1<? super Double, Unit> listener) {
        headingListener = listener;
    }

    @Override
    public void setDistanceListener(Function1<? super Double, Unit> listener) {
        distanceListener = listener;
    }

    @Override
    public void enableUpdates() {
        // Without authentication the flag keeps its previous value, and the caller gets no return
        // value signalling the failure.
        if (!Authentication.isAuthenticated) {
            Log.e("[GPSService]:", "Error: Authentication");
        } else {
            running = true;
        }
    }

    @Override
    public void disableUpdates() {
        // Only stops event posting; the correction source keeps running, and UpdateCoroutine still
        // passes GGA fixes to it.
        running = false;
        if (device instanceof GattPeripheral) {
            DataBuffer buffer = ((GattPeripheral) device).dataBuffer;
        }
    }

    @Override
    public void start() {
        if (!Authentication.isAuthenticated) {
            Log.e("[GPSService]:", "Error: Authentication");
        } else {
            // The source starts before its error hook is set again, replacing the constructor's
            // DataCallback with a new one for the same service.
            source.start();
            if (source instanceof NetworkNtripTask) {
                ((NetworkNtripTask) source).task.onError = new DataCallback(this);
            }
        }
    }

    public void startWithStateListener(Function1<? super ConnectionState, Unit> stateListener) {
        if (!Authentication.isAuthenticated) {
            Log.e("[GPSService]:", "Error: Authentication");
        } else {
            source.start();
            // The caller's listener is attached after start, wrapped in StateCallback so each
            // state is null-checked before it reaches the caller.
            source.setStateListener(new StateCallback(stateListener));
        }
    }
}
