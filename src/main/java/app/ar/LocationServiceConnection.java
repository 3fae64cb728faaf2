/*
 * Tracks the bound LocationService on the owner's activeData. Connecting stores the service and
 * sets bound, and disconnecting clears both.
 */
package app.ar;

import logging.Logger2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gardelio.location.LocationService;

public class LocationServiceConnection implements ServiceConnection {
    public final ArFrameController owner;

    public LocationServiceConnection(ArFrameController arFrameController) {
        this.owner = arFrameController;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Object[] arguments = {};
        Logger2.tree.d("Binding Service", arguments);
        // The binder must be a LocationService.LocalBinder; any other binder throws
        // ClassCastException here.
        this.owner.activeData.locationService = ((LocationService.LocalBinder) service).service;
        // bound is set after the service reference, so once this method returns the flag is true
        // and the reference is non-null together.
        this.owner.activeData.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Clearing both fields keeps bound false whenever locationService is null.
        this.owner.activeData.locationService = null;
        this.owner.activeData.bound = false;
    }
}
