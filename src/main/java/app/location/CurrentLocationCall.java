/*
 * Holds two untyped slots whose meaning depends on the constructor: a current-location request and
 * cancellation token for accept, a ground-control collection and point for crsDefinition and
 * geolocation, or two counters from the no-argument constructor. Each method casts the slots to
 * the types it needs, so calling it on an instance built for another use throws
 * ClassCastException. accept runs the fused provider's getCurrentLocation with the connected
 * client's context and relays the outcome into the caller's TaskCompletionSource.
 */
package app.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.crs3.EpsgCodes;
import gcp.GcpPoint;
import app.opf.AxesOpfData;
import app.opf.CrsDefinitionOpfData;
import app.opf.CrsDetailsOpfData;
import app.opf.CrsOpfData;
import app.opf.GeolocationOpfData;
import app.gcp2.GcpCollection;

import java.util.concurrent.atomic.AtomicInteger;

public class CurrentLocationCall implements RemoteCall {
    public Object request;
    public Object cancellationToken;

    public CurrentLocationCall(GcpCollection gcpCollection, GcpPoint gcpPoint) {
        request = gcpPoint;
        cancellationToken = gcpCollection;
    }

    /**
     * Builds an arbitrary local reference system with Northing and Easting horizontal axes and one
     * vertical Height axis, all three labelled with the collection's arbitrary unit name.
     */
    public CrsDefinitionOpfData crsDefinition() {
        CrsOpfData crsOpfData = new CrsOpfData("Arbitrary");
        CrsDetailsOpfData horizontal = new CrsDetailsOpfData("Horizontal Arbitrary", null, null, null,
                new AxesOpfData[]{new AxesOpfData("Northing", ((GcpCollection) cancellationToken).arbitraryUnit.name()),
                new AxesOpfData("Easting", ((GcpCollection) cancellationToken).arbitraryUnit.name())});
        CrsDetailsOpfData vertical = new CrsDetailsOpfData("Vertical Arbitrary", null, null, null,
                new AxesOpfData[]{new AxesOpfData("Height", ((GcpCollection) cancellationToken).arbitraryUnit.name())});
        return new CrsDefinitionOpfData(crsOpfData, null, null, horizontal, vertical);
    }

    @Override
    public void accept(Object client, Object result) {
        CurrentLocationRequest currentLocationRequest = (CurrentLocationRequest) this.request;
        CancellationToken cancellationToken = (CancellationToken) this.cancellationToken;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) result;
        // The service's own current-location call and its listener fallback are internal: use the public getCurrentLocation they wrap.
        LocationServices.getFusedLocationProviderClient(((BaseGmsClient<?>) client).getContext())
                .getCurrentLocation(currentLocationRequest, cancellationToken)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // trySet leaves a source that is already completed elsewhere as it is,
                        // instead of throwing.
                        taskCompletionSource.trySetResult(task.getResult());
                    } else {
                        // A failed task carries its own exception; an unsuccessful task without
                        // one, such as a cancelled one, is reported as a RESULT_CANCELED
                        // ApiException.
                        taskCompletionSource.trySetException(task.getException() != null ? task.getException()
                                : new ApiException(Status.RESULT_CANCELED));
                    }
                });
    }

    /**
     * Coordinates and their accuracies both come from the stored point.
     */
    public GeolocationOpfData geolocation() {
		return new GeolocationOpfData(
				new CrsOpfData("Arbitrary"), null, null,
					EpsgCodes.toCornerArray((GcpPoint) request),
					EpsgCodes.toPointArray((GcpPoint) request)
				);
    }

    public CurrentLocationCall() {
        // Both slots get fresh counters starting at zero.
        request = new AtomicInteger();
        cancellationToken = new AtomicInteger();
    }

    public CurrentLocationCall(CurrentLocationRequest currentLocationRequest, CancellationToken cancellationToken) {
        this.request = currentLocationRequest;
        this.cancellationToken = cancellationToken;
    }
}
