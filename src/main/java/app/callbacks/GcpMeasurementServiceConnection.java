/*
 * Connects GCPMeasurementActivity to the location service. On connection it takes a location from
 * the service at once and marks the service bound; on disconnection it only clears that flag.
 */
package app.callbacks;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.location.LocationService;

public class GcpMeasurementServiceConnection implements ServiceConnection {

    public final GCPMeasurementActivity activity;

    public GcpMeasurementServiceConnection(final GCPMeasurementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(
            final ComponentName name,
            final IBinder service
    ) {
        // The binder is cast to LocationService.LocalBinder, so this connection works only with a
        // binder of that class.
        final LocationService.LocalBinder recorder = (LocationService.LocalBinder) service;
        final Location location = recorder.service.requestLocation();
        // lastLocation is set before serviceBound becomes true.
        activity.lastLocation = location;
        activity.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        activity.serviceBound = false;
    }
}
