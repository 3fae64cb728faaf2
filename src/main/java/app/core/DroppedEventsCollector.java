/*
 * Holds a JSON body, a URL and an OkHttp callback, and when a token refresh reports back it POSTs
 * the body to the URL with a bearer token, or reports failure to the callback without sending
 * anything.
 */
package app.core;

import app.auth.AuthManager;
import app.output.OutputsJsonBuilder;

import org.json.JSONObject;

import java.io.IOException;

/**
 * onTokenRefreshed reads the fields as JSON body, URL and HTTP callback.
 */
public final class DroppedEventsCollector implements AuthManager.TokenRefreshCallback {
    public final Object payload;
    public final Object endpoint;
    public final Object callback;

    public DroppedEventsCollector(Object obj, Object obj2, Object obj3) {
        this.payload = obj;
        this.endpoint = obj2;
        this.callback = obj3;
    }

    @Override
    public void onTokenRefreshed(boolean z, String token) {
        JSONObject json = (JSONObject) this.payload;
        String url = (String) this.endpoint;
        okhttp3.Callback httpCallback = (okhttp3.Callback) this.callback;
        okhttp3.RequestBody body = okhttp3.RequestBody.create(OutputsJsonBuilder.JSON_MEDIA_TYPE, json.toString());
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        // A Call is built even on failure so that onFailure receives one, but that Call is never
        // enqueued or executed.
        if (!z) {
            httpCallback.onFailure(protobuf.NetworkUtils.client().newCall(requestBuilder.build()), new IOException("Token refresh failed"));
            return;
        }
        // Headers are added only on success, using the refreshed token.
        requestBuilder.addHeader("Authorization", "Bearer " + token);
        requestBuilder.addHeader("Content-Type", "application/json");
        protobuf.NetworkUtils.client().newCall(requestBuilder.build()).enqueue(httpCallback);
    }

}
