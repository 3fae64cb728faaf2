package com.gardelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import app.auth.AuthManager;
import app.prefs.AppPreferences;

import cloud.stub.CloudStub;

import java.io.IOException;

import net.openid.appauth.AuthState;
import net.openid.appauth.GrantTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Starts the cloud's local replacement (stubs/cloud/stub/CloudStub) for the start command and the
 * tests, and gives the host the Wi-Fi network with validated internet access that a device online
 * would have, so the app's online checks pass and its calls go to the replacement.
 */
public final class CloudHost {
    private CloudHost() {
    }

    public static CloudStub start() throws IOException {
        CloudStub cloud = CloudStub.start();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        return cloud;
    }

    /**
     * Stores the login that the app's sign-in leaves behind, with accessToken valid for an hour, for
     * tests that start signed in; a token from CloudStub.issueToken stands for the sign-in's grant.
     */
    public static void storeLogin(String accessToken) {
        TokenRequest request = new TokenRequest.Builder(AuthManager.getServiceConfiguration(), AuthManager.CLIENT_ID)
                .setGrantType(GrantTypeValues.AUTHORIZATION_CODE)
                .setAuthorizationCode("code")
                .setRedirectUri(Uri.parse("captureapp://cloud.vendor.example/oauth2/callback/capture-app"))
                .build();
        TokenResponse response = new TokenResponse.Builder(request)
                .setAccessToken(accessToken)
                .setAccessTokenExpirationTime(System.currentTimeMillis() + 3_600_000L)
                .build();
        AuthState state = new AuthState(AuthManager.getServiceConfiguration());
        state.update(response, null);
        AppPreferences.INSTANCE.saveAuthState(state, RuntimeEnvironment.getApplication());
    }
}
