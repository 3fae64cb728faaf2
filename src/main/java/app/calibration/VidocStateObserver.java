/*
 * Turns ConnectionManager connection states into updates of the fragment's Bluetooth row. Waiting
 * states show the device as acquiring. CONNECT shows it as connected, or installs a
 * ListenerAdapter2 as the manager's observer when not yet connected, and any other state restarts
 * the search.
 */
package app.calibration;

import io.reactivex.disposables.Disposable;

import app.gnss2.ConnectionManager;

import logging.Logger;

import app.core.ListenerAdapter2;

import io.reactivex.Observer;

/**
 * Observes bluetooth state
 */
public class VidocStateObserver implements Observer {

    public final VidocConnectionFragment fragment;

    public VidocStateObserver(VidocConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Object o) {
        // Items are cast to ConnectionState, so any other type throws ClassCastException.
        ConnectionManager.ConnectionState state = (ConnectionManager.ConnectionState) o;
        Object[] args = {state.name()};
        Logger.logger.log("State is %s", args);
        switch (state) {
            case WAITING_FOR_GGA:
            case WAITING_FOR_PERIPHERAL:
                // Both waiting states expect the manager to hold a device, because getName is
                // called on it directly.
                fragment.showBluetoothAcquiring(ConnectionManager.INSTANCE.bluetoothDevice.getName());
                break;
            case CONNECT: {
                ConnectionManager manager = ConnectionManager.INSTANCE;
                if (manager.isConnected) {
                    fragment.showBluetoothConnected();
                    break;
                }
                manager.connectionObserver = new ListenerAdapter2(fragment);
                break;
            }
            default:
                fragment.startBluetoothSearch();
                break;
        }
    }

    /**
     * Errors and completion are ignored.
     */
    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
