/*
 * Factory that the Play services Api machinery calls to create the connected client. buildClient
 * requires the options to be NoOptions, since the cast throws otherwise, and returns a
 * LocationApiClient wired to the given context, looper, settings and callbacks.
 */
package app.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class ClientBuilder extends Api.AbstractClientBuilder {
    public ClientBuilder() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                        Object obj, ConnectionCallbacks connectionCallbacks,
                                        OnConnectionFailedListener onConnectionFailedListener) {
        Api.ApiOptions.NoOptions noOptions = (Api.ApiOptions.NoOptions) obj;
        return new LocationApiClient(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
