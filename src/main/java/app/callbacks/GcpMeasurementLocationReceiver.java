/*
 * Broadcast receiver that keeps GCPMeasurementActivity's last known location current from the
 * "locationExtra" parcel of each broadcast.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.gardelio.activities.GCPMeasurementActivity;

public class GcpMeasurementLocationReceiver extends BroadcastReceiver {

    public final GCPMeasurementActivity activity;

    public GcpMeasurementLocationReceiver(final GCPMeasurementActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // If an intent carries no such extra, getParcelableExtra returns null and lastLocation is
        // overwritten with null.
        final Location location = intent.getParcelableExtra("locationExtra");
        activity.lastLocation = location;
    }
}
