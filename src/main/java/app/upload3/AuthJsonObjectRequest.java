/*
 * Token callback that sends a JSON object as an authenticated POST. Once the access token arrives,
 * it serializes the payload, adds a Bearer Authorization header plus JSON Content-Type and Accept
 * headers, and enqueues the call so the response goes to the stored OkHttp callback.
 */
package app.upload3;

import app.auth.AuthManager;
import app.output.OutputsJsonBuilder;



import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class AuthJsonObjectRequest implements AuthManager.TokenRefreshCallback {
   public final JSONObject payload;
   public final String url;
   public final Callback callback;

   @Override
   public final void onTokenRefreshed(boolean refreshed, String accessToken) {
      JSONObject payload = this.payload;
      String url = this.url;
      Callback callback = this.callback;
      // The payload is serialized only at this point, so any change made to it before the token
      // arrives is included in the body.
      RequestBody body = RequestBody.create(OutputsJsonBuilder.JSON_MEDIA_TYPE, payload.toString());
      Request.Builder builder = new Request.Builder();
      builder.url(url);
      builder.post(body);
      builder.addHeader("Authorization", "Bearer " + accessToken);
      builder.addHeader("Content-Type", "application/json");
      builder.addHeader("Accept", "application/json");
      Request request = builder.build();
      // The client is the shared one from NetworkUtils. enqueue is asynchronous, so the result only reaches
      // callback, traced by Firebase Performance.
      protobuf.NetworkUtils.client().newCall(request).enqueue(callback);
   }

   public AuthJsonObjectRequest(JSONObject payload, String url, Callback callback) {
      this.payload = payload;
      this.url = url;
      this.callback = callback;
   }
}
