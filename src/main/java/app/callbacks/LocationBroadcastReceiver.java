/*
 * Keeps the images activity's lastLocation current from location broadcasts.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.gardelio.activities.GCPImagesActivity;

public final class LocationBroadcastReceiver extends BroadcastReceiver {
    public final GCPImagesActivity activity;

    public LocationBroadcastReceiver(GCPImagesActivity gCPImagesActivity) {
        super();
        this.activity = gCPImagesActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast overwrites the previous value, and one without a "locationExtra"
        // parcelable sets lastLocation to null.
        this.activity.lastLocation = (Location) intent.getParcelableExtra("locationExtra");
    }
}
