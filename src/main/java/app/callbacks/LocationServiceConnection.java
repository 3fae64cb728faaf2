/*
 * Links the images activity to the location service. Binding stores the service, seeds
 * lastLocation and marks the activity bound, and a disconnect clears the service and the flag.
 */
package app.callbacks;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gardelio.activities.GCPImagesActivity;
import com.gardelio.location.LocationService;

import logging.Logger2;

public final class LocationServiceConnection implements ServiceConnection {
    public final GCPImagesActivity activity;

    public LocationServiceConnection(GCPImagesActivity gCPImagesActivity) {
        this.activity = gCPImagesActivity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger2.logger.info("Binding Service");
        // The cast works only for the service's own in-process LocalBinder.
        LocationService.LocalBinder localBinder = (LocationService.LocalBinder) iBinder;
        GCPImagesActivity gCPImagesActivity = this.activity;
        LocationService service = localBinder.service;
        gCPImagesActivity.locationService = service;
        // A binder without a service leaves lastLocation null instead of calling requestLocation.
        gCPImagesActivity.lastLocation = service != null ? service.requestLocation() : null;
        this.activity.isServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        GCPImagesActivity gCPImagesActivity = this.activity;
        // lastLocation is left as it was, so it may still hold a value from before the disconnect.
        gCPImagesActivity.locationService = null;
        gCPImagesActivity.isServiceBound = false;
    }
}
