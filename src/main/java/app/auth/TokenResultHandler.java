package app.auth;

import android.content.Context;

import logging.Logger2;

/**
 * End of the login flow: passes whether tokens were obtained on to the login callback.
 */
public final class TokenResultHandler {
    public final Context context;
    public final AuthManager.LoginCallback callback;

    public TokenResultHandler(Context context, AuthManager.LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void onResult(boolean success) {
        Logger2.INSTANCE.debug("Login Workflow: token request finished, success " + success);
        callback.onFinished(success);
    }
}
