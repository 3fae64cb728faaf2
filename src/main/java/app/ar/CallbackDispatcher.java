package app.ar;

import logging.Logger2;

import com.google.ar.core.VpsAvailability;

import com.gardelio.activities.MainActivity;

import satellite.Characteristic;

import app.callbacks2.ActivityCallback;

import me.RendererActiveData;

import app.ar.ArSession;

import app.gnss2.ConnectionManager;
import app.gnss2.EnabledStatusCallback;

import java.util.Objects;
import java.util.function.Consumer;

import camera.takephoto.Check;
import camera.takephoto.MotionTracker;

/**
 * One Consumer class serves three callbacks, chosen by index. 0 tracks motion for an
 * ArFrameController, 1 relays VPS availability, and any other value reads the enabled state of a
 * Characteristic. The target and the accepted value must match the index, or the casts throw.
 */
public final class CallbackDispatcher implements Consumer {
    public final int index;
    public final Object target;

    public CallbackDispatcher(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.index;
        boolean z = true;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                ArFrameController arFrameController = (ArFrameController) obj2;
                Check check = (Check) obj;
                Objects.requireNonNull(arFrameController);
                MotionTracker motionTracker = (MotionTracker) check;
                RendererActiveData activeCapture = arFrameController.activeData;
                // Adds the rotation, not the angle, to distanceTravelled, the same as
                // TrackUpdateConsumer.
                activeCapture.distanceTravelled += (double) motionTracker.lastDistance;
                ((MainActivity) arFrameController.getHost()).updateScanProgress(motionTracker.lastAngle, motionTracker.lastDistance);
                return;
            case 1:
                ArSession.AvailabilityListener listener = (ArSession.AvailabilityListener) obj2;
                VpsAvailability availability = (VpsAvailability) obj;
                Object[] objArr = {availability.name()};
                Logger2.tree.d("GEOSPATIAL %s", objArr);
                // Loading stays on for every availability except AVAILABLE.
                if (availability == VpsAvailability.AVAILABLE) {
                    z = false;
                }
                listener.onLoadingChanged(z);
                return;
            default:
                ConnectionManager connectionManager = (ConnectionManager) obj2;
                Characteristic characteristic = (Characteristic) obj;
                Objects.requireNonNull(connectionManager);
                String name = characteristic.name();
                Object[] objArr2 = new Object[0];
                Logger2.tree.d(name, objArr2);
                // Every characteristic passed here has its enabled state read with the same status
                // callback.
                connectionManager.peripheral.readCharacteristic(characteristic, EnabledStatusCallback.INSTANCE);
                return;
        }
    }
}
