/*
 * One target slot serves three roles chosen by the constructor's caller. It can be a PendingIntent
 * whose location updates accept removes through the LocationClient, a cancel token that onCanceled
 * cancels, or a context supplier from which get builds a ContextHolder. Each method casts target
 * to its own type, so only the method matching the stored object is usable.
 */
package app.location;

import android.app.PendingIntent;
import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.ICancelToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import function.ValueSupplier;
import util.ContextHolder;
import util.ContextSupplier;

public class PendingIntentCall implements RemoteCall, OnTokenCanceledListener, ValueSupplier {
    public final Object target;

    public PendingIntentCall(Object target) {
        this.target = target;
    }

    @Override
    public void accept(Object client, Object result) {
        PendingIntent pendingIntent = (PendingIntent) this.target;
        LocationClient locationClient = (LocationClient) client;
        TaskCompletionSource resultCallback = (TaskCompletionSource) result;
        Api api = LocationApi.API;
        locationClient.removeLocationUpdates(pendingIntent, resultCallback, null);
    }

    @Override
    public void onCanceled() {
        ICancelToken iCancelToken = (ICancelToken) target;
        int flags = LocationClient.DEFAULT_FLAGS;
        try {
            iCancelToken.cancel();
        } catch (RemoteException ex) {
            // cancellation is best effort
        }
    }

    @Override
    public Object get() {
        // target must implement both ValueSupplier and ContextSupplier for this double cast to
        // succeed.
        Context context = ((ContextSupplier) (ValueSupplier) this.target).getContext();
        return new ContextHolder(context);
    }
}
