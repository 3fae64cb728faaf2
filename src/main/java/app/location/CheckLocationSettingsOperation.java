/*
 * Sends a location settings check to the remote location service as a GoogleApiClient operation.
 * The constructor only stores the request. doExecute runs once the client is connected: it casts
 * the client to LocationClient and calls the service with a LocationSettingsCallback2 that wraps
 * this operation.
 */
package app.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationSettingsRequest;

public final class CheckLocationSettingsOperation extends LocationSettingsOperation {
    public final LocationSettingsRequest locationSettingsRequest;

    public CheckLocationSettingsOperation(GoogleApiClient googleApiClient, LocationSettingsRequest locationSettingsRequest) {
        super(googleApiClient);
        this.locationSettingsRequest = locationSettingsRequest;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        BaseGmsClient baseGmsClient = (LocationClient) anyClient;
        LocationSettingsRequest request = this.locationSettingsRequest;
        // The null check happens here rather than in the constructor, so a null request fails only
        // when the operation runs, with an IllegalArgumentException.
        Preconditions.checkArgument(request != null, "locationSettingsRequest can't be null");
        ((ILocationService) baseGmsClient.getService()).checkLocationSettings(request, new LocationSettingsCallback2(this), (String) null);
    }
}
