/*
 * Bound service that owns the platform LocationManager and two listeners, held in a
 * LocationSources, and starts GPS and network updates on demand. onCreate builds that holder, so
 * requestLocation depends on onCreate having run first. Fixes reach callers through the
 * LocationCallback2 built in onCreate rather than through the return value, which is null on a
 * fresh request. onDestroy unregisters both listeners.
 */
package com.gardelio.location;

import logging.Logger2;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import app.core.LocationCallback2;

public class LocationService extends Service {

    public final IBinder binder = new LocalBinder();
    /**
     * Clients in the same process cast the binder returned by onBind to this class and read
     * service directly.
     */
    public class LocalBinder extends Binder {
        public final LocationService service = LocationService.this;
    }

    // Here is set place where other class can request for location...
    public Location lastLocation = null;
    /**
     * Set when updates are registered and cleared in onDestroy; together with a cached
     * lastLocation, it lets requestLocation answer without registering again.
     */
    public boolean requestingUpdates = false;

    public Location requestLocation() {
        // Without fine location permission, nothing is registered and null is returned;
        // requestLocationUpdates would otherwise throw SecurityException.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if (requestingUpdates && lastLocation != null) {
            Logger2.INSTANCE.log("Using previous location " + lastLocation, new Object[0]);
            return lastLocation;
        } else {
            Logger2.INSTANCE.log("Request new updates..", new Object[0]);
            requestingUpdates = true;
            LocationSources sources = providers;
            if (sources.locationManager != null) {
                if (sources.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // A zero minimum time and distance asks for every update, and registering a
                    // listener that is already in use replaces its earlier request.
                    sources.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            (long) 0, (float) 0, sources.gpsListener);
                }
                if (sources.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    sources.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            (long) 0, (float) 0, sources.networkListener);
                }
            }
            return null;
        }
    }

    @Override
    public void onCreate() {
        Logger2.INSTANCE.log("Service created", new Object[0]);
        LocationSources sources = new LocationSources();
        providers = sources;
        Context applicationContext = getApplicationContext();
        LocationCallback2 callback = new LocationCallback2(this);
        if (sources.locationManager == null) {
            sources.locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
        }
        // Report an empty location while GPS is turned off
        if (!sources.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // This event is sent before either listener is created or registered.
            callback.broadcastLocation(new Location(""), null);
        }
        sources.gpsListener = new GpsLocationListener(sources, callback);
        sources.networkListener = new NetworkLocationListener(sources, callback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger2.INSTANCE.log("Service destroyed", new Object[0]);
        if (providers != null && providers.locationManager != null) {
            providers.locationManager.removeUpdates(providers.gpsListener);
            providers.locationManager.removeUpdates(providers.networkListener);
        }
        requestingUpdates = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public static final int DEFAULT_FLAGS = 0;

    public LocationSources providers;
}
