package app.auth;

import java.io.IOException;

import app.actions.ListenerDispatcher;
import auth.Authentication;
import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tracker.AuthenticationData;

import org.json.JSONException;

/**
 * Reads the reply to a ConnectRequest. Only a successful HTTP reply whose body reports success
 * marks the receiver as authorised; every other outcome leaves the flag as it was.
 */
public class ResponseCallback implements Callback {
    public final ConnectRequest request;
    public final ListenerDispatcher listener;

    public ResponseCallback(ConnectRequest request, ListenerDispatcher listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * The request did not reach the server, which the listener shows as no internet.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.INSTANCE.log("Receiver authorization failed: " + e.getMessage(), new Object[0]);
        listener.onNtripConnectionChanged(false, false);
    }

    /**
     * A reply that is not 2xx, has no body, cannot be read or reports no success is a refusal,
     * which the listener shows as unauthorised.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        boolean authorized = false;
        try (ResponseBody body = response.body()) {
            if (response.isSuccessful() && body != null) {
                AuthenticationData data = new AuthenticationData(body.bytes());
                Logger2.INSTANCE.log("Receiver authorization for " + request.deviceId + ": " + data.success
                        + " (" + data.authEnum.name() + ")", new Object[0]);
                authorized = data.success;
            } else {
                Logger2.INSTANCE.log("Receiver authorization refused with HTTP " + response.code(), new Object[0]);
            }
        } catch (JSONException | IOException e) {
            Logger2.INSTANCE.log("Receiver authorization reply unreadable: " + e.getMessage(), new Object[0]);
        }
        if (authorized) {
            Authentication.isAuthenticated = true;
        }
        listener.onNtripConnectionChanged(authorized, true);
    }
}
