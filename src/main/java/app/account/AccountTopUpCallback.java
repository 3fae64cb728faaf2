/*
 * Turns the HTTP reply to the auto top-up request into exactly one call to onAutoTopUpResult on
 * the listener, which is cast to TopUpResultListener first. A successful response with parseable
 * JSON reports whether "auto_topup_store_product" is the text "true", with true as the loaded
 * flag. A non-2xx status, a JSON error or a transport failure reports (false, false). The
 * TopUpContext argument is not kept.
 */
package app.account;

import java.io.IOException;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import app.actions.TopUpResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountTopUpCallback implements Callback {

    /**
     * Must really be a TopUpResultListener, because every path casts it and would throw
     * ClassCastException otherwise.
     */
    public final TopUpContext.TopUpListener listener;

    public AccountTopUpCallback(TopUpContext context, TopUpContext.TopUpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, Response response)  throws IOException {
        if (response.isSuccessful()) {
            // OkHttp's string() reads the whole body and consumes it, so the body is read only
            // once and then reused for logging and parsing.
            String body = response.body().string();

            Logger2.INSTANCE.debug("cloud AccountAutoTopUp response: " + body);
            try {
                // A missing key throws JSONException and lands in the catch branch. Only the exact
                // text "true" counts, so a value of "yes" reports false while loaded is still
                // true.
                JSONObject jsonResponse = new JSONObject(body);
                ((TopUpResultListener)listener).onAutoTopUpResult(
                        jsonResponse.getString("auto_topup_store_product").equals("true"),
                        true);
            } catch (JSONException e) {
                Logger2.INSTANCE.error(e);
                ((TopUpResultListener)listener).onAutoTopUpResult(false, false);
            }
        } else {
            ((TopUpResultListener)listener).onAutoTopUpResult(false, false);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.INSTANCE.error(e);
        ((TopUpResultListener)listener).onAutoTopUpResult(false, false);
    }
}
