package app.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;

import app.actions.AuthCallbacks;
import app.prefs.AppPreferences;
import app.storage2.ProjectFiles;
import logging.Logger2;
import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.IdToken;
import net.openid.appauth.ResponseTypeValues;
import protobuf.NetworkUtils;
import urls.AccountUrls;

/**
 * Signed-in state of the cloud account. The AppAuth state, with its tokens, is kept in
 * SharedPreferences through AppPreferences, so a login survives a restart. Requests that need a
 * bearer token go through refreshAccessToken, which refreshes an expired token first.
 */
public final class AuthManager {
    public static final AuthManager INSTANCE = new AuthManager();
    public static final AuthManager instance = INSTANCE;

    /**
     * OAuth client of the app. Taken from the last path segment of AccountUrls.OAUTH_CALLBACK_URL.
     */
    public static final String CLIENT_ID = "capture-app";
    public static final String SCOPE = "openid email";

    /** Created on first use from the application context; the login result handler uses it too. */
    public AuthorizationService authService;

    /** Receives a fresh access token, or success false and null when there is none. */
    public interface TokenRefreshCallback {
        void onTokenRefreshed(boolean success, String token);
    }

    /** Receives whether a login is stored and, if so, whether a valid access token was obtained. */
    public interface AuthCheckCallback {
        void onAuthChecked(boolean isLoggedIn, boolean hasValidToken);
    }

    /** Receives the outcome of the login flow that a registered login launcher started. */
    public interface LoginCallback {
        void onFinished(boolean loggedIn);
    }

    private AuthManager() {
    }

    public synchronized AuthorizationService getAuthService(Context context) {
        if (authService == null) {
            // AppAuth's own HTTP follows the cloud setting too.
            authService = new AuthorizationService(context.getApplicationContext(), new AppAuthConfiguration.Builder()
                    .setConnectionBuilder(NetworkUtils::openConnection).build());
        }
        return authService;
    }

    public static AuthorizationServiceConfiguration getServiceConfiguration() {
        return new AuthorizationServiceConfiguration(Uri.parse(AccountUrls.OAUTH_AUTHORIZE_URL),
                Uri.parse(AccountUrls.OAUTH_TOKEN_URL));
    }

    /** The stored state counts as a login once it holds an access or ID token. */
    public boolean isLoggedIn(Context context) {
        AuthState state = AppPreferences.INSTANCE.getAuthState(context);
        return state != null && state.isAuthorized();
    }

    /**
     * Hands callback a fresh access token, refreshing it with the refresh token when it has
     * expired. The refreshed state is stored again. Without a stored login, or when the refresh
     * fails, callback gets false and null.
     */
    public static void refreshAccessToken(final Context context, final TokenRefreshCallback callback) {
        final AuthState state = AppPreferences.INSTANCE.getAuthState(context);
        if (state == null || !state.isAuthorized()) {
            callback.onTokenRefreshed(false, null);
            return;
        }
        state.performActionWithFreshTokens(INSTANCE.getAuthService(context),
                new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        AppPreferences.INSTANCE.saveAuthState(state, context);
                        if (ex != null || accessToken == null) {
                            if (ex != null) {
                                Logger2.INSTANCE.error(ex);
                            }
                            callback.onTokenRefreshed(false, null);
                        } else {
                            callback.onTokenRefreshed(true, accessToken);
                        }
                    }
                });
    }

    public void enqueue(Context context, TokenRefreshCallback callback) {
        refreshAccessToken(context, callback);
    }

    public void refreshToken(Context context, TokenRefreshCallback callback) {
        refreshAccessToken(context, callback);
    }

    public void requestAccessToken(Context context, TokenRefreshCallback callback) {
        refreshAccessToken(context, callback);
    }

    public void request(Context context, TokenRefreshCallback callback) {
        refreshAccessToken(context, callback);
    }

    public void authorize(Context context, TokenRefreshCallback callback) {
        refreshAccessToken(context, callback);
    }

    public void sendRequest(Context context, TokenRefreshCallback callback) {
        refreshAccessToken(context, callback);
    }

    public void requestWithAuth(Context context, TokenRefreshCallback callback) {
        refreshAccessToken(context, callback);
    }

    /**
     * Reports whether a login is stored and whether a valid access token could be obtained for it.
     */
    public static void refreshAndReport(Context context, final AuthCheckCallback callback) {
        if (!INSTANCE.isLoggedIn(context)) {
            callback.onAuthChecked(false, false);
            return;
        }
        refreshAccessToken(context, new TokenRefreshCallback() {
            @Override
            public void onTokenRefreshed(boolean success, String token) {
                callback.onAuthChecked(true, success);
            }
        });
    }

    public void checkLogin(Context context, AuthCheckCallback callback) {
        refreshAndReport(context, callback);
    }

    public void checkLoginState(Context context, AuthCheckCallback callback) {
        refreshAndReport(context, callback);
    }

    public void startAuthFlow(Context context, AuthCheckCallback callback) {
        refreshAndReport(context, callback);
    }

    public void fetchUser(Context context, AuthCheckCallback callback) {
        refreshAndReport(context, callback);
    }

    /**
     * Checks the login like refreshAndReport; on success callback gets the fresh access token (the
     * account dialog hands it to the privacy page as its access-token cookie).
     */
    public void startAccountFlow(final Context context, final TokenRefreshCallback callback) {
        refreshAccessToken(context, new TokenRefreshCallback() {
            @Override
            public void onTokenRefreshed(boolean success, String token) {
                callback.onTokenRefreshed(success, success ? token : null);
            }
        });
    }

    /** Set from the stored user profile; false when no user is signed in. */
    public boolean isInternalUser(Context context) {
        if (!isLoggedIn(context)) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(UserInfoClient.PREF_INTERNAL_USER, false);
    }

    /**
     * The email_verified claim of the stored ID token; without that claim, the confirmed-email
     * flag of the stored profile.
     */
    public boolean isEmailVerified(Context context) {
        AuthState state = AppPreferences.INSTANCE.getAuthState(context);
        if (state == null) {
            return false;
        }
        IdToken idToken = null;
        try {
            idToken = state.getParsedIdToken();
        } catch (RuntimeException e) {
            Logger2.INSTANCE.error(e);
        }
        if (idToken != null && idToken.additionalClaims.get("email_verified") instanceof Boolean) {
            return (Boolean) idToken.additionalClaims.get("email_verified");
        }
        AppPreferences preferences = AppPreferences.INSTANCE;
        return preferences.getBooleanPref(preferences.emailConfirmed, context);
    }

    public boolean hasValidAccount(Context context) {
        return isLoggedIn(context) && isEmailVerified(context);
    }

    /** The intent that opens the login page; its result goes to a launcher from registerLoginLauncher. */
    public Intent createLoginIntent(Context context) {
        AuthorizationRequest request = new AuthorizationRequest.Builder(getServiceConfiguration(), CLIENT_ID,
                ResponseTypeValues.CODE, Uri.parse(AccountUrls.OAUTH_CALLBACK_URL))
                .setScope(SCOPE)
                .build();
        return getAuthService(context).getAuthorizationRequestIntent(request);
    }

    /** Opens the cloud logout page, which ends the browser session. */
    public Intent createLogoutIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(AccountUrls.LOGOUT_URL));
    }

    /**
     * Registers the launcher for createLoginIntent. The code in the result is exchanged for tokens,
     * and callback then gets whether the login succeeded.
     */
    @SuppressWarnings("unchecked")
    public ActivityResultLauncher<Intent> registerLoginLauncher(ComponentActivity activity, LoginCallback callback) {
        // A launcher registered in a field initializer runs before the activity has its context;
        // createLoginIntent then makes the service before any login result can come back.
        if (activity.getBaseContext() != null) {
            getAuthService(activity);
        }
        return activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new AuthCallbacks(activity, callback));
    }

    /** Forgets the stored tokens and profile and the internal-user flag. */
    public void logOut(Context context) {
        AppPreferences.INSTANCE.logout(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(UserInfoClient.PREF_INTERNAL_USER)
                .apply();
    }

    /** Deletes the cached privacy settings and licences of the user who signed out. */
    public void deleteLegalFiles(Context context) {
        File dir = ProjectFiles.getUserInformationDir(context);
        for (String name : new String[]{"privacy.json", "licenses.json"}) {
            File file = new File(dir, name);
            if (file.exists() && !file.delete()) {
                Logger2.INSTANCE.error(new java.io.IOException("Could not delete " + file));
            }
        }
    }
}
