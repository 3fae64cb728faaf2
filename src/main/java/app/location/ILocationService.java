/*
 * Declares the calls the location client makes on the remote location service: geofences, settings
 * checks, location queries and updates, activity and sleep updates, and mock locations. Most calls
 * report back through a callback passed as an argument: zzt for geofences, zzab for settings
 * checks, and IStatusCallback or LocationStatusCallback for the rest. A few deprecated methods
 * return their value directly instead. In this code, CheckLocationSettingsOperation reaches
 * checkLocationSettings through the service object of the connected client.
 */
package app.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IInterface;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.internal.ICancelToken;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.location.zzb;
import com.google.android.gms.internal.location.zzab;
import com.google.android.gms.internal.location.zzt;

public interface ILocationService extends IInterface {
    void addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, zzt callback);

    /**
     * The tag may be null; CheckLocationSettingsOperation passes null here.
     */
    void checkLocationSettings(LocationSettingsRequest locationSettingsRequest, zzab callback, String tag);

    @Deprecated
    LocationAvailability getLocationAvailability(String tag);

    @Deprecated
    Location getLastKnownLocation();

    @Deprecated
    void getLastLocation(LastLocationRequest lastLocationRequest, LocationStatusCallback callback);

    /**
     * Returns a cancel token straight away, while the status and location arrive later as
     * transaction 1 on the callback, which LocationStatusCallbackStub decodes.
     */
    @Deprecated
    ICancelToken getCurrentLocation(CurrentLocationRequest currentLocationRequest, LocationStatusCallback callback);

    void injectLocation(Location location, IStatusCallback callback);

    void removeActivityTransitionUpdates(PendingIntent pendingIntent, IStatusCallback callback);

    /**
     * Geofences can be removed either by their request ids or by the PendingIntent they were added
     * with; both paths report through the same zzt callback type.
     */
    void removeGeofencesByIds(String[] requestIds, zzt callback, String tag);

    void removeGeofencesByPendingIntent(PendingIntent pendingIntent, zzt callback, String tag);

    void removeLocationUpdatesPendingIntent(PendingIntent pendingIntent);

    /**
     * The LocationReceiver carries the binder or PendingIntent that identifies which updates to
     * stop, matching the receiver given to requestLocationUpdatesReceiver.
     */
    void removeLocationUpdatesReceiver(LocationReceiver locationReceiver, IStatusCallback callback);

    void removeLocationUpdatesWithCallback(PendingIntent pendingIntent, IStatusCallback callback);

    void requestActivityTransitionUpdates(ActivityTransitionRequest activityTransitionRequest, PendingIntent pendingIntent, IStatusCallback callback);

    void requestActivityUpdates(zzb request, PendingIntent pendingIntent, IStatusCallback callback);

    void requestLocationUpdatesReceiver(LocationReceiver locationReceiver, LocationRequest locationRequest, IStatusCallback callback);

    void requestSleepSegmentUpdates(PendingIntent pendingIntent, SleepSegmentRequest sleepSegmentRequest, IStatusCallback callback);

    void setLocationCallback(LocationCallback locationCallback);

    void setLocationEnabledWithPendingIntent(long millis, boolean enabled, PendingIntent pendingIntent);

    @Deprecated
    void setMockLocation(Location location);

    void setMockMode(boolean enabled, IStatusCallback callback);

    @Deprecated
    void setMockModeLegacy(boolean enabled);

    @Deprecated
    void unregisterListener(LocationListener locationListener);
}
