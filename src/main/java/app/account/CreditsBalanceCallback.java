/*
 * Turns the credits balance HTTP reply into one onPermissionResult call on the listener, which is
 * cast to FileActionCallback. A successful response whose JSON holds "uuid" and an integer
 * "credit_balance" yields a CreditBalanceData with true. A non-2xx status, a parse error or a
 * transport failure yields null with false, so receivers must check the flag before touching the
 * data.
 */
package app.account;

import java.io.IOException;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import app.callbacks2.FileActionCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditsBalanceCallback implements Callback {

    /**
     * Every path casts this listener to FileActionCallback, so any other implementation throws
     * ClassCastException.
     */
    public final CreditsContext.CreditsListener creditsListener;

    public CreditsBalanceCallback(CreditsContext context, CreditsContext.CreditsListener creditsListener) {
        this.creditsListener = creditsListener;
    }

    @Override
    public void onResponse(Call call, Response response)  throws IOException {
        if (response.isSuccessful()) {
            String body = response.body().string();

            Logger2.INSTANCE.debug("checkCreditsBalance response: " + body);
            try {
                JSONObject jsonResponse = new JSONObject(body);
                ((FileActionCallback) creditsListener).onPermissionResult(new CreditBalanceData(
                                jsonResponse.getString("uuid"),
                                jsonResponse.getInt("credit_balance")),
                        true);
            } catch (JSONException e) {
                // Parse failures are logged at debug level, while transport failures in onFailure
                // are logged as errors.
                Logger2.INSTANCE.debug("checkCreditsBalance response failed: " + e);
                ((FileActionCallback) creditsListener).onPermissionResult(null, false);
            }
        } else {
            ((FileActionCallback) creditsListener).onPermissionResult(null, false);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.INSTANCE.error(e);
        ((FileActionCallback) creditsListener).onPermissionResult(null, false);
    }
}
