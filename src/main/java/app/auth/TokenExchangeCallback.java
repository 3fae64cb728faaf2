package app.auth;

import android.content.Context;

import app.prefs.AppPreferences;
import logging.Logger2;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

/**
 * Receives the tokens for the code of a finished login. The state is updated with them and stored,
 * so the login survives a restart; the handler then gets whether it succeeded.
 */
public final class TokenExchangeCallback implements AuthorizationService.TokenResponseCallback {
    public final AuthManager manager;
    public final AuthState authState;
    public final AuthorizationException authorizationException;
    public final Context context;
    public final TokenResultHandler handler;

    public TokenExchangeCallback(AuthManager manager, AuthState authState, AuthorizationException authorizationException,
                                 Context context, TokenResultHandler handler) {
        this.manager = manager;
        this.authState = authState;
        this.authorizationException = authorizationException;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
        authState.update(response, ex);
        if (response == null || ex != null) {
            if (ex != null) {
                Logger2.INSTANCE.error(ex);
            }
            handler.onResult(false);
            return;
        }
        AppPreferences.INSTANCE.saveAuthState(authState, context);
        handler.onResult(true);
    }
}
