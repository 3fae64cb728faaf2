package app.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.ICancelToken;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.zzm;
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
import task.ResultForwarder;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Field types depend on constructor. The GCP constructor serves crsDefinition and geolocation. The
 * request-and-token constructor serves accept. The no-arg constructor holds two counters.
 */
public class CurrentLocationCall implements RemoteCall {
    public Object request;
    public Object cancellationToken;

    public CurrentLocationCall(GcpCollection gcpCollection, GcpPoint gcpPoint) {
        request = gcpPoint;
        cancellationToken = gcpCollection;
    }

    /**
     * All three axes take the collection's unit name.
     */
    public CrsDefinitionOpfData crsDefinition() {
        CrsOpfData crsOpfData = new CrsOpfData("Arbitrary");
        CrsDetailsOpfData horizontal = new CrsDetailsOpfData("Horizontal Arbitrary", null, null, null,
                new AxesOpfData[]{new AxesOpfData("Northing", ((GcpCollection) cancellationToken).unit.name()),
                new AxesOpfData("Easting", ((GcpCollection) cancellationToken).unit.name())});
        CrsDetailsOpfData vertical = new CrsDetailsOpfData("Vertical Arbitrary", null, null, null,
                new AxesOpfData[]{new AxesOpfData("Height", ((GcpCollection) cancellationToken).unit.name())});
        return new CrsDefinitionOpfData(crsOpfData, null, null, horizontal, vertical);
    }

    @Override
    public void accept(Object client, Object result) {
        CurrentLocationRequest currentLocationRequest = (CurrentLocationRequest) this.request;
        CancellationToken cancellationToken = (CancellationToken) this.cancellationToken;
        LocationClient locationClient = (LocationClient) client;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) result;
        Api api = LocationApi.API;
        locationClient.getContext();
        // When the service supports the feature, it answers current-location directly. Otherwise
        // the call is emulated with a listener-based update request.
        if (locationClient.supportsFeature(zzm.zze)) {
            ICancelToken iCancelToken = ((ILocationService) locationClient.getService()).getCurrentLocation(
                    currentLocationRequest, new TaskResultCallback(taskCompletionSource));
            if (cancellationToken != null) {
                // Cancelling forwards to the service's own cancel token.
                cancellationToken.onCanceledRequested(new PendingIntentCall(iCancelToken));
            }
        } else {
            ListenerHolder listenerHolder = ListenerHolders.createListenerHolder(new CurrentLocationCallback(
                    locationClient, taskCompletionSource), DirectExecutor.INSTANCE, "GetCurrentLocation");
            ListenerHolder.ListenerKey listenerKey = listenerHolder.getListenerKey();
            // The key is required later to remove the listener on cancellation.
            Objects.requireNonNull(listenerKey);
            LastLocationFetcher lastLocationFetcher = new LastLocationFetcher(listenerHolder, taskCompletionSource);
            TaskCompletionSource taskCompletionSource2 = new TaskCompletionSource<>();
            // Zero interval and zero minimum interval let the first fix be delivered as soon as
            // one is available.
            LocationRequest.Builder builder = new LocationRequest.Builder(currentLocationRequest.getPriority(), 0L);
            builder.setMinUpdateIntervalMillis(0L);
            // The emulated request keeps the original's duration, granularity and maximum update
            // age.
            builder.setDurationMillis(currentLocationRequest.getDurationMillis());
            builder.setGranularity(currentLocationRequest.getGranularity());
            builder.setMaxUpdateAgeMillis(currentLocationRequest.getMaxUpdateAgeMillis());
            // The remaining fields are copied unchanged so the emulated request matches the
            // original.
            builder.zza(currentLocationRequest.zze());
            builder.zzc(currentLocationRequest.zza());
            builder.setWaitForAccurateLocation(true);
            builder.zzb(currentLocationRequest.zzd());
            builder.zzd(currentLocationRequest.zzb());
            locationClient.requestListenerUpdates(lastLocationFetcher, builder.build(), taskCompletionSource2);
            // Registration has its own task. Its completion is handed to a ResultForwarder built
            // on the caller's task.
            taskCompletionSource2.getTask().addOnCompleteListener(new ResultForwarder(taskCompletionSource));
            if (cancellationToken != null) {
                // Cancelling removes the listener by its key.
                cancellationToken.onCanceledRequested(new ListenerRemover(locationClient, listenerKey));
            }
        }
    }

    /**
     * Horizontal and vertical CRS codes both come from the stored point.
     */
    public GeolocationOpfData geolocation() {
		return new GeolocationOpfData(
				new CrsOpfData("Arbitrary"), null, null,
					EpsgCodes.horizontalCrs((GcpPoint) request),
					EpsgCodes.verticalCrs((GcpPoint) request)
				);
    }

    public CurrentLocationCall() {
        request = new AtomicInteger();
        cancellationToken = new AtomicInteger();
    }

    public CurrentLocationCall(CurrentLocationRequest currentLocationRequest, CancellationToken cancellationToken) {
        this.request = currentLocationRequest;
        this.cancellationToken = cancellationToken;
    }
}
