package app.upload3;

import app.auth.AuthManager;
import app.output.OutputsJsonBuilder;



import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;

/**
 * Waits for an access token, then POSTs the JSON array with it as a bearer token.
 */
public final class AuthJsonArrayRequest implements AuthManager.TokenRefreshCallback {
   public final JSONArray payload;
   public final String url;
   public final Callback callback;

   @Override
   public final void onTokenRefreshed(boolean refreshed, String accessToken) {
      JSONArray payload = this.payload;
      String url = this.url;
      Callback callback = this.callback;
      RequestBody body = RequestBody.create(OutputsJsonBuilder.JSON_MEDIA_TYPE, payload.toString());
      Request.Builder builder = new Request.Builder();
      builder.url(url);
      builder.post(body);
      builder.addHeader("Authorization", "Bearer " + accessToken);
      builder.addHeader("Content-Type", "application/json");
      Request request = builder.build();
      // The client is the shared one from NetworkUtils. enqueue is asynchronous, so the result only reaches
      // callback. The Firebase wrapper records the call for performance tracing.
      protobuf.NetworkUtils.client().newCall(request).enqueue(callback);
   }

   public AuthJsonArrayRequest(JSONArray payload, String url, Callback callback) {
      this.payload = payload;
      this.url = url;
      this.callback = callback;
   }
}
