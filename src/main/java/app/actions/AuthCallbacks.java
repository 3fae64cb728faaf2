/*
 * Finishes two asynchronous flows whose inputs arrive in the untyped first and second fields.
 * onActivityResult completes an AppAuth browser login: it reads the authorization response and
 * exception from the returned intent. When a response exists and the auth service is ready, it
 * builds an authorization_code token request answered through TokenExchangeCallback; otherwise it
 * reports failure through TokenResultHandler. onLicensesLoaded continues a trial check: a
 * successful load refreshes the token and fetches the current user, and other outcomes go to
 * TrialManager.onCheckFailed. Which pair the constructor receives decides which method may be
 * called.
 */
package app.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;


import app.auth.AuthManager;
import app.auth.TokenExchangeCallback;
import app.auth.TokenResultHandler;
import app.auth.UserInfoClient;
import cloud.lorvovel.LicenseFetchHandler;
import cloud.lorvovel.LicenseManager;
import cloud.lorvovel.TrialManager;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.NoClientAuthentication;
import net.openid.appauth.Preconditions;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.CodeVerifierUtil;
import net.openid.appauth.TokenRequest;
import logging.Logger2;
import urls.AccountUrls;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthCallbacks implements ActivityResultCallback,
        LicenseManager.LicenseStatusCallback {
    /**
     * Context for a login result, or TrialManager for a license result; it is cast inside each
     * callback, so a mismatched pair fails with ClassCastException.
     */
    public final Object first;
    /**
     * LoginCallback for a login result, or TrialResultCallback for a license result.
     */
    public final Object second;

    public AuthCallbacks(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onActivityResult(final Object obj) {
        final Context s = (Context) first;
        final AuthManager.LoginCallback t = (AuthManager.LoginCallback) second;
        final ActivityResult result = (ActivityResult) obj;
        final Intent data = result.getData();
        // A result with no data intent throws here, so neither the exchange nor the failure
        // callback is reached.
        Preconditions.checkNotNull(data, "dataIntent must not be null");
        AuthorizationResponse response;
        // The response is stored as JSON under AppAuth's extra key. An absent key means no
        // response, while a present but unparsable value throws IllegalArgumentException instead
        // of being reported as a failed login.
        if (!data.hasExtra("net.openid.appauth.AuthorizationResponse")) {
            response = null;
        } else {
            try {
                final String stringExtra = data.getStringExtra("net.openid.appauth.AuthorizationResponse");
                response = AuthorizationResponse.jsonDeserialize(new JSONObject(stringExtra));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Intent contains malformed auth response", e);
            }
        }
        final Intent exceptionData = result.getData();
        Objects.requireNonNull(exceptionData);
        AuthorizationException exception;
        // The exception extra is read the same way and independently, so both, either or neither
        // may be set.
        if (!exceptionData.hasExtra("net.openid.appauth.AuthorizationException")) {
            exception = null;
        } else {
            try {
                final String stringExtra = exceptionData.getStringExtra("net.openid.appauth.AuthorizationException");
                // An empty string here throws from checkNotEmpty instead of becoming a null
                // exception.
                Preconditions.checkNotEmpty(stringExtra, "jsonStr cannot be null or empty");
                exception = AuthorizationException.fromJson(new JSONObject(stringExtra));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Intent contains malformed exception data", e);
            }
        }
        // AuthState bundles the response and exception and is handed to TokenExchangeCallback
        // together with the exception itself.
        final AuthState authResult = new AuthState(response, exception);
        final AuthManager manager = AuthManager.instance;
        final TokenResultHandler tokenResultHandler = new TokenResultHandler(s, t);
        final AuthorizationService service = manager.authService;
        // A token exchange needs both a response and a live AuthorizationService on the
        // AuthManager singleton; a response with no service still counts as failure.
        if (response != null && service != null) {
            Logger2.INSTANCE.debug("Login Workflow: performTokenRequest", new Object[0]);
            final Map<String, String> emptyMap = Collections.emptyMap();
            Preconditions.checkNotNull(emptyMap, "additionalExchangeParameters cannot be null");
            // Only an authorization code can be exchanged; a response without one stops the flow
            // with an exception instead of a failure callback.
            if (response.authorizationCode == null) {
                throw new IllegalStateException("authorizationCode not available for exchange request");
            }
            // The configuration, client id, redirect URI, PKCE verifier and nonce all come from
            // the original request stored in the response, so the exchange matches what was sent
            // for authorization.
            final AuthorizationRequest request = response.request;
            final AuthorizationServiceConfiguration configuration = request.configuration;
            final String clientId = request.clientId;
            Objects.requireNonNull(configuration);
            Preconditions.checkNotEmpty(clientId, "clientId cannot be null or empty");
            final LinkedHashMap<Object, Object> linkedHashMap = new LinkedHashMap<Object, Object>();
            Preconditions.checkNotEmpty("authorization_code", "grantType cannot be null or empty");
            final Uri redirectUri = response.request.redirectUri;
            if (redirectUri != null) {
                Preconditions.checkNotNull(redirectUri.getScheme(), "redirectUri must have a scheme");
            }
            final String codeVerifier = response.request.codeVerifier;
            if (codeVerifier != null) {
                // Checks the PKCE verifier's format and throws if it is invalid; a null verifier
                // is simply left out of the request.
                CodeVerifierUtil.checkCodeVerifier(codeVerifier);
            }
            final String code = response.authorizationCode;
            // Given the check above, code is non-null here, so this only rejects an empty code.
            if (code != null) {
                Preconditions.checkNotEmpty(code, "authorization code must not be empty");
            }
            String nonce = response.request.nonce;
            // An empty nonce is treated as none: for example "" becomes null, so the token request
            // carries no nonce instead of an empty one.
            if (TextUtils.isEmpty(nonce)) {
                nonce = null;
            }
            Preconditions.checkNotNull(code, "authorization code must be specified for grant_type = authorization_code");
            // A code exchange requires a redirect URI; without one the flow stops with an
            // exception rather than a failure callback.
            if (redirectUri == null) {
                throw new IllegalStateException("no redirect URI specified on token request for code exchange");
            }
            // The builder checks the additional parameters against the built-in ones.
            final TokenRequest tokenRequest = new TokenRequest.Builder(configuration, clientId).setNonce(nonce)
                    .setGrantType("authorization_code").setRedirectUri(redirectUri).setAuthorizationCode(code)
                    .setCodeVerifier(codeVerifier).setAdditionalParameters(emptyMap).build();
            // TokenExchangeCallback receives the token service's reply along with the manager, the
            // combined AuthState, the exception, the context and the result handler.
            final TokenExchangeCallback exchangeCallback = new TokenExchangeCallback(manager, authResult, exception, s,
                    tokenResultHandler);
            // No client secret is sent; the client is identified only by the code and the optional
            // PKCE verifier.
            service.performTokenRequest(tokenRequest, NoClientAuthentication.INSTANCE, exchangeCallback);
        } else {
            Logger2.INSTANCE.debug("Login Workflow: authorizationResponse or authorizationService null", new Object[0]);
            // Both the no-response case, such as when only an exception extra was present, and the
            // missing-service case report false to the login callback.
            tokenResultHandler.onResult(false);
        }
    }

    @Override
    public void onLicensesLoaded(final boolean success, final boolean flag, final List licenses) {
        // The same two fields, here holding the trial manager and its result callback.
        final TrialManager s = (TrialManager) first;
        final TrialManager.TrialResultCallback trialResultCallback = (TrialManager.TrialResultCallback) second;
        // A null license list fails the check even when success is true.
        if (licenses == null) {
            s.onCheckFailed(trialResultCallback);
        } else if (success) {
            final Context context = s.context;
            final String url = AccountUrls.CURRENT_USER_URL;
            final LicenseFetchHandler licenseFetchHandler = new LicenseFetchHandler(s, trialResultCallback, licenses);
            final UserInfoClient.UserInfoCallback responseCallback = new UserInfoClient.UserInfoCallback(licenseFetchHandler);
            // Here RequestCallbacks acts as the token callback: it sends the request to the
            // current-user URL with the fresh bearer token; LicenseFetchHandler reads the user reply.
            AuthManager.instance.refreshToken(context, new RequestCallbacks(url, responseCallback));
        } else {
            // A failed load with a non-null list ends through the same onCheckFailed path as a
            // null list.
            s.onCheckFailed(trialResultCallback);
        }
    }
}
