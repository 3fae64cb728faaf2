/*
 * Bridges the Activity Recognition API interface onto a GoogleApiClient. Each call packs its
 * arguments into a method object and passes it to client.execute. The PendingResult from
 * client.execute is returned unchanged, so the caller can await it or attach a callback.
 */
package app.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionApi;

public final class ActivityRecognitionApiImpl implements ActivityRecognitionApi
{

    @Override
    public final PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionRateMillis, PendingIntent intent)
    {
        return client.execute(new RequestActivityUpdatesMethod(client, detectionRateMillis, intent));
    }

    @Override
    public final PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent intent)
    {
        return client.execute(new RemoveActivityUpdatesMethod(client, intent));
    }

    public ActivityRecognitionApiImpl()
    {
    }
}
