/*
 * Forwards network fixes to the callback tagged "NETWORK_PROVIDER", the tag that
 * LocationRecorder.logLocation compares against, and reports an empty location with no tag when
 * the provider is switched off.
 */
package com.gardelio.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.core.LocationCallback2;

public class NetworkLocationListener implements LocationListener {

    public final LocationSources.LocationCallback callback;

    public NetworkLocationListener(LocationSources providers, LocationSources.LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        ((LocationCallback2) callback).broadcastLocation(location, "NETWORK_PROVIDER");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     * Enabling and status changes are ignored; only disabling produces an event.
     */
    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {
        ((LocationCallback2) callback).broadcastLocation(new Location(""), null);
    }

}
