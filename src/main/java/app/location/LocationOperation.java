/*
 * Base class for GoogleApiClient location operations whose result is a plain Status. It binds each
 * operation to LocationServices.API. A failed call returns the Status itself as its result, so
 * success and failure yield the same type.
 */
package app.location;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

public abstract class LocationOperation extends BaseImplementation.ApiMethodImpl {
    public LocationOperation(GoogleApiClient googleApiClient) {
        super(com.google.android.gms.location.LocationServices.API, googleApiClient);
    }

    @Override
    @KeepForSdk
    public final void setResult(Object obj) {
        // Accepts Object and casts it to Result, so passing anything that is not a Result throws
        // ClassCastException.
        super.setResult((Result) obj);
    }

    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }
}
