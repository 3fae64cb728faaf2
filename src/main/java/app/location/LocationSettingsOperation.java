/*
 * Base class for GoogleApiClient operations that produce a LocationSettingsResult, such as
 * CheckLocationSettingsOperation. It binds each operation to LocationServices.API. When a call
 * fails, it wraps the failure Status in a LocationSettingsResult with null settings states, so a
 * failed call still yields that result type.
 */
package app.location;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.location.LocationSettingsResult;

public abstract class LocationSettingsOperation extends BaseImplementation.ApiMethodImpl {
    public LocationSettingsOperation(GoogleApiClient googleApiClient) {
        super(com.google.android.gms.location.LocationServices.API, googleApiClient);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return new LocationSettingsResult(status, null);
    }

    @Override
    @KeepForSdk
    public final void setResult(Object obj) {
        super.setResult((Result) obj);
    }
}
