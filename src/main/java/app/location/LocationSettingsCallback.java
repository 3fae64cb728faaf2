/*
 * Binder callback for a location-settings check. zzb wraps the result in a
 * LocationSettingsResponse and completes the task with it when the status succeeds, or fails the
 * task with an ApiException built from the status otherwise.
 */
package app.location;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.internal.location.zzaa;

public final class LocationSettingsCallback extends zzaa {
    public final TaskCompletionSource completionSource;

    public LocationSettingsCallback(TaskCompletionSource taskCompletionSource) {
        this.completionSource = taskCompletionSource;
    }

    @Override
    public final void zzb(LocationSettingsResult result) {
        TaskUtil.setResultOrApiException(result.getStatus(), new LocationSettingsResponse(result), this.completionSource);
    }
}
