/*
 * Reports to the listener, after casting it to InternalFeaturesResultListener, whether the
 * internal properties reply marks the account as using cloud credits. Only successful responses
 * are read. Other statuses and transport failures report (false, false). The request argument is
 * not kept.
 */
package app.account;

import java.io.IOException;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import app.actions.InternalFeaturesResultListener;

public class InternalFeaturesCallback implements Callback {

    public final InternalPropertiesRequest.PropertiesRequestListener listener;

    public InternalFeaturesCallback(InternalPropertiesRequest internalPropertiesRequest, InternalPropertiesRequest.PropertiesRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            String body = response.body().string();

            Logger2.INSTANCE.debug("cloud InternalFeatureProperties response: " + body);
            ((InternalFeaturesResultListener)listener).onInternalFeaturesResult(
                    body.contains("Account using cloud credits"),
                    true);
        } else {
            ((InternalFeaturesResultListener)listener).onInternalFeaturesResult(false, false);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.INSTANCE.error(e);
        ((InternalFeaturesResultListener)listener).onInternalFeaturesResult(false, false);
    }
}
