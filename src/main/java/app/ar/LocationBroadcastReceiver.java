/*
 * Receives location broadcasts, logs the Location found under the "locationExtra" key and hands it
 * to the owning ArFrameController's onLocationUpdate.
 */
package app.ar;

import logging.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

public class LocationBroadcastReceiver extends BroadcastReceiver {
    public final ArFrameController owner;

    public LocationBroadcastReceiver(ArFrameController arFrameController) {
        this.owner = arFrameController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getParcelableExtra returns null when the key is absent, and that null is still
        // forwarded.
        Location location = (Location) intent.getParcelableExtra("locationExtra");
        Object[] arguments = {location};
        Logger2.tree.d("Received from Service: %s", arguments);
        this.owner.onLocationUpdate(location);
    }
}
