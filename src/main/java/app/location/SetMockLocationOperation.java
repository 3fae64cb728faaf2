/*
 * Pushes a mock location to the service as a status-returning GoogleApiClient operation. The
 * constructor keeps the location. doExecute hands it to the connected LocationClient along with a
 * status callback built from this operation.
 */
package app.location;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class SetMockLocationOperation extends LocationOperation {
    public final Location location;

    public SetMockLocationOperation(GoogleApiClient googleApiClient, Location location) {
        super(googleApiClient);
        this.location = location;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        ((LocationClient) anyClient).setMockLocation(this.location, StatusCallbacks.createCallback(this));
    }
}
