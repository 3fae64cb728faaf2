/*
 * Receives the service's reply to a location query over binder and completes a pending task with
 * it. handleTransaction reads a Status and then a Location, in that order. TaskUtil then either
 * sets the location as the task result or fails the task with an ApiException built from the
 * status.
 */
package app.location;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.location.zzc;

import aidl.BinderStub;

public abstract class LocationStatusCallbackStub extends BinderStub implements LocationStatusCallback {
    public LocationStatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }

    // Transaction 1 carries a status and a location that complete the pending task.
    @Override
    public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Any other transaction code is reported as unhandled by returning false.
        if (code != 1) {
            return false;
        }
        Status status = (Status) zzc.zza(data, Status.CREATOR);
        Location location = (Location) zzc.zza(data, Location.CREATOR);
        zzc.zzd(data);
        // The cast means every concrete subclass must be a TaskResultCallback; the outcome is
        // delivered to its callback field.
        TaskUtil.setResultOrApiException(status, location, ((TaskResultCallback) this).callback);
        return true;
    }
}
