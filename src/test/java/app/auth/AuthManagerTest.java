/*
 * Checks that a login saved through AppPreferences is what AuthManager reads as the signed-in
 * state. The test starts signed out and builds an AuthState from a hand-made authorization-code
 * token response. It saves that state, expects isLoggedIn to be true, then expects it to be false
 * again once logOut has run.
 */
package app.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import app.prefs.AppPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.GrantTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in state is kept in the preferences, so it survives a restart, until logout. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedLoginSurvivesUntilLogout() throws Exception {
        // The opening false needs preferences with no saved auth state, which Robolectric's fresh
        // application for each test gives.
        assertFalse(AuthManager.INSTANCE.isLoggedIn(context));

        TokenRequest request = new TokenRequest.Builder(AuthManager.getServiceConfiguration(), AuthManager.CLIENT_ID)
                .setGrantType(GrantTypeValues.AUTHORIZATION_CODE)
                .setAuthorizationCode("code")
                .setRedirectUri(Uri.parse("captureapp://cloud.vendor.example/oauth2/callback/capture-app"))
                .build();
        // The access token expires an hour (3,600,000 ms) from now, so it is not yet expired when
        // isLoggedIn reads it back.
        TokenResponse response = new TokenResponse.Builder(request)
                .setAccessToken("access")
                .setRefreshToken("refresh")
                .setAccessTokenExpirationTime(System.currentTimeMillis() + 3_600_000L)
                .build();
        AuthState state = new AuthState(AuthManager.getServiceConfiguration());
        // update with a null exception records the response as a successful token exchange, so the
        // state holds both the access and the refresh token.
        state.update(response, null);
        AppPreferences.INSTANCE.saveAuthState(state, context);

        // What a new process reads back from the preferences.
        assertTrue(AuthManager.INSTANCE.isLoggedIn(context));

        AuthManager.INSTANCE.logOut(context);
        assertFalse(AuthManager.INSTANCE.isLoggedIn(context));
    }
}
