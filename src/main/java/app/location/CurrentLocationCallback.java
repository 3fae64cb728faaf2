/*
 * Serves a single current-location request. The first location result completes the shared task
 * with the most recent fix, and the callback then unregisters itself from the location client.
 */
package app.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CurrentLocationCallback extends LocationCallback
{
    public final TaskCompletionSource resultSource;
    public final LocationClient locationClient;

    @Override
    public final void onLocationResult(LocationResult result)
    {
        // trySetResult is used instead of setResult, so a later result arriving after the task is
        // complete cannot throw.
        resultSource.trySetResult(result.getLastLocation());
        try
        {
            // The listener key is built from this instance and the tag "GetCurrentLocation". A
            // throwaway task source receives the outcome of the removal.
            locationClient.removeLocationUpdates(ListenerHolders.createListenerKey(this, "GetCurrentLocation"), false, new TaskCompletionSource<>());
        }
        catch (RemoteException e)
        {
            // The task already holds its result, so a failed unregistration is dropped without
            // affecting the caller.
            return;
        }
    }

    public CurrentLocationCallback(LocationClient locationClient, TaskCompletionSource source)
    {
        this.locationClient = locationClient;
        resultSource = source;
    }
}
