/*
 * Holds one boolean. When the Google API framework runs this object as a remote call, it forwards
 * that flag to LocationClient.setEnabled, together with the task source that receives the outcome.
 */
package app.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BooleanRemoteCall implements RemoteCall
{
    public final boolean enabled;

    @Override
    public final void accept(Object clientObject, Object sourceObject)
    {
        boolean enabled = this.enabled;
        // Both arguments are cast without checks, so any other client or source type throws
        // ClassCastException.
        LocationClient client = (LocationClient)clientObject;
        TaskCompletionSource source = (TaskCompletionSource)sourceObject;
        Api api = LocationApi.API;
        ((LocationClient)client).setEnabled(enabled, ((TaskCompletionSource)source));
    }

    public BooleanRemoteCall(boolean enabled)
    {
        this.enabled = enabled;
    }
}
