/*
 * Delivers one LocationResult through a ListenerHolder, which calls notifyListener with its
 * listener; that listener must be a LocationCallback.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class LocationResultNotifier implements ListenerHolder.Notifier {
    
    public final LocationResult locationResult;
    
    public LocationResultNotifier(LocationResult locationResult) {
        
        this.locationResult = locationResult;
    }
    
    @Override
    public final void onNotifyListenerFailed() {}
    
    @Override
    public final void notifyListener(Object listener) {
        ((LocationCallback) listener).onLocationResult(locationResult);
    }
}
