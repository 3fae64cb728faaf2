/*
 * Task-based geofencing client that turns each add or remove call into a write TaskApiCall against
 * LocationRemoteClient.API. Each method wraps its arguments in an operation object and tags it
 * with a method key. It then passes the call to doWrite, which returns the Task the caller waits
 * on. The two constructors differ only in whether an Activity or a Context backs the client.
 */
package app.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;

import geofencing.GeofenceIdsOp;

import java.util.List;

public final class GeofencingClientImpl extends GoogleApi implements GeofencingClient {
    public GeofencingClientImpl(Activity activity) {
        super(activity, LocationRemoteClient.API, Api.ApiOptions.NO_OPTIONS, Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        // The request that is sent is the one zza returns after adding the client's context
        // attribution tag, not the caller's original object.
        GeofencingRequest attributedRequest = geofencingRequest.zza(getContextAttributionTag());
        return doWrite(TaskApiCall.builder().run(new GeofencingRequestOp(attributedRequest, pendingIntent)).setMethodKey(2424).build());
    }

    @Override
    public final Task<Void> removeGeofences(PendingIntent pendingIntent) {
        // Removal by PendingIntent and removal by id list share method key 2425, while adding
        // geofences uses 2424.
        return doWrite(TaskApiCall.builder().run(new FullscreenDialog(pendingIntent, 0)).setMethodKey(2425).build());
    }

    public GeofencingClientImpl(Context context) {
        super(context, LocationRemoteClient.API, Api.ApiOptions.NO_OPTIONS, Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> removeGeofences(List<String> list) {
        return doWrite(TaskApiCall.builder().run(new GeofenceIdsOp(list)).setMethodKey(2425).build());
    }
}
