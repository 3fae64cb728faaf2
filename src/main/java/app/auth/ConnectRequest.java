package app.auth;

import android.content.Context;

import app.prefs.AppPreferences;
import urls.UserUrls;

/**
 * Asks the cloud whether the signed-in user may use the receiver with the given device ID. The
 * request is a GET of url with a JSON reply; ResponseCallback reads the reply.
 */
public class ConnectRequest {
    public final Context context;
    public final String deviceId;
    public final String url;

    public ConnectRequest(Context context, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
        // The device ID and the stored user UUID are path segments, as in the trials check URL.
        this.url = UserUrls.API_BASE + "device-authorizations/" + deviceId + "/"
                + AppPreferences.INSTANCE.getUserUuid(context);
    }
}
