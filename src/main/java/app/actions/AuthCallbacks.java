package app.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.protobuf.GeneratedMessageLite;
import com.gardelio.activities.BlankSharingActivity;

import app.auth.AccountRequests;
import app.auth.AuthManager;
import app.auth.TokenExchangeCallback;
import app.auth.TokenResultHandler;
import app.callbacks2.ImageDeleteCallback;
import app.license.LicenseChecker;
import cloud.lorvovel.LicenseFetchHandler;
import cloud.lorvovel.TrialManager;
import app.limits.Clock;
import app.net.Endpoints;
import app.oauth.ClientAuth;
import app.proto.ItemMessage;
import app.proto.Metadata;
import app.sharing.ShareTask;
import app.shareui.ShareResultTask;
import app.util.Checks;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import openid.AdditionalParamsProcessor;
import openid.AuthorizationRequest;
import openid.AuthorizationResponse;
import openid.AuthorizationServiceConfiguration;
import openid.CodeVerifierUtil;
import openid.TokenRequest;
import timber.log.Timber;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two stored values shared by several callback roles. What first and second hold depends on the
 * method called, and each method casts them to its own types.
 */
public final class AuthCallbacks implements Function, Predicate, ShareTask.ShareListener, ActivityResultCallback,
        LicenseChecker.LicenseStatusCallback {
    public final Object first;
    public final Object second;

    public AuthCallbacks(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Object apply(final Object obj) {
        // apply attaches the metadata to the message, writes it to storage, then runs
        // ImageDeleteCallback once the write completes.
        final ItemCache s = (ItemCache) first;
        final Metadata t = (Metadata) second;
        final ItemMessage message = (ItemMessage) obj;
        final GeneratedMessageLite.Builder builder = ItemMessage.toBuilder(message);
        // copyOnWrite before touching builder.instance, so the original message is left unchanged.
        builder.copyOnWrite();
        ItemMessage.setMetadata((ItemMessage) builder.instance, t);
        final ItemMessage updated = (ItemMessage) builder.build();
        // The returned Completable does nothing until it is subscribed.
        return s.storage.write(updated).doOnComplete(new ImageDeleteCallback(s, updated));
    }

    @Override
    public void onActivityResult(final Object obj) {
        final Context s = (Context) first;
        final AuthManager.LoginCallback t = (AuthManager.LoginCallback) second;
        final ActivityResult result = (ActivityResult) obj;
        final Intent data = result.getData();
        final Set<String> builtInParams = AuthorizationResponse.BUILT_IN_PARAMS;
        // A result with no data intent is rejected here rather than reported as a failed login.
        Checks.checkNotNull(data, "dataIntent must not be null");
        AuthorizationResponse response;
        // A missing extra means no response. Malformed JSON becomes an IllegalArgumentException.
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
        final int x = AuthorizationException.x;
        Objects.requireNonNull(exceptionData);
        AuthorizationException exception;
        if (!exceptionData.hasExtra("net.openid.appauth.AuthorizationException")) {
            exception = null;
        } else {
            try {
                final String stringExtra = exceptionData.getStringExtra("net.openid.appauth.AuthorizationException");
                // An empty exception string is rejected before JSON parsing.
                Checks.checkNotEmpty(stringExtra, "jsonStr cannot be null or empty");
                exception = AuthorizationException.fromJson(new JSONObject(stringExtra));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Intent contains malformed exception data", e);
            }
        }
        final net.openid.appauth.b_2 authResult = new net.openid.appauth.b_2(response, exception);
        final AuthManager manager = AuthManager.instance;
        final TokenResultHandler tokenResultHandler = new TokenResultHandler(s, t);
        final AuthorizationService service = manager.authService;
        // The exchange runs only when both a response and the service exist; otherwise the handler
        // gets false at once.
        if (response != null && service != null) {
            Timber.Forest.d("Login Workflow: performTokenRequest", new Object[0]);
            final Map<String, String> emptyMap = Collections.emptyMap();
            Checks.checkNotNull(emptyMap, "additionalExchangeParameters cannot be null");
            // A response without a code throws here instead of reaching the handler.
            if (response.authorizationCode == null) {
                throw new IllegalStateException("authorizationCode not available for exchange request");
            }
            final AuthorizationRequest request = response.request;
            final AuthorizationServiceConfiguration configuration = request.configuration;
            final String clientId = request.clientId;
            Objects.requireNonNull(configuration);
            Checks.checkNotEmpty(clientId, "clientId cannot be null or empty");
            final LinkedHashMap<Object, Object> linkedHashMap = new LinkedHashMap<Object, Object>();
            Checks.checkNotEmpty("authorization_code", "grantType cannot be null or empty");
            final Uri redirectUri = response.request.redirectUri;
            // A null redirect URI is tolerated here but rejected below, before the request is
            // built.
            if (redirectUri != null) {
                Checks.checkNotNull(redirectUri.getScheme(), "redirectUri must have a scheme");
            }
            final String codeVerifier = response.request.codeVerifier;
            if (codeVerifier != null) {
                CodeVerifierUtil.checkCodeVerifier(codeVerifier);
            }
            final String code = response.authorizationCode;
            if (code != null) {
                Checks.checkNotEmpty(code, "authorization code must not be empty");
            }
            final Map<String, String> params = AdditionalParamsProcessor.checkAdditionalParams(emptyMap,
                    TokenRequest.BUILT_IN_PARAMS);
            String nonce = response.request.nonce;
            // An empty nonce is treated as absent.
            if (TextUtils.isEmpty(nonce)) {
                nonce = null;
            }
            Checks.checkNotNull(code, "authorization code must be specified for grant_type = authorization_code");
            if (redirectUri == null) {
                throw new IllegalStateException("no redirect URI specified on token request for code exchange");
            }
            final TokenRequest tokenRequest = new TokenRequest(configuration, clientId, nonce, "authorization_code",
                    redirectUri, null, code, null, codeVerifier, Collections.unmodifiableMap(params));
            final TokenExchangeCallback exchangeCallback = new TokenExchangeCallback(manager, authResult, exception, s,
                    tokenResultHandler);
            // The outcome arrives asynchronously in TokenExchangeCallback, which also receives the
            // original response and exception.
            service.performTokenRequest(tokenRequest, ClientAuth.DEFAULT, exchangeCallback);
        } else {
            Timber.Forest.d("Login Workflow: authorizationResponse or authorizationService null", new Object[0]);
            tokenResultHandler.onResult(false);
        }
    }

    @Override
    public void onLicensesLoaded(final boolean success, final boolean flag, final List licenses) {
        final TrialManager s = (TrialManager) first;
        final TrialManager.TrialResultCallback trialResultCallback = (TrialManager.TrialResultCallback) second;
        if (licenses == null) {
            s.onCheckFailed(trialResultCallback);
        } else if (success) {
            final Context context = s.context;
            final String url = Endpoints.LICENSES_URL;
            final LicenseFetchHandler licenseFetchHandler = new LicenseFetchHandler(s, trialResultCallback, licenses);
            final AccountRequests.ResponseCallback responseCallback = new AccountRequests.ResponseCallback(licenseFetchHandler);
            // Here RequestCallbacks acts as the token callback: it sends the request to the
            // licenses URL with the fresh bearer token.
            AuthManager.instance.refreshToken(context, new RequestCallbacks(url, responseCallback));
        } else {
            s.onCheckFailed(trialResultCallback);
        }
    }

    @Override
    public void onShareFinished(final boolean finishSharing, final int value) {
        final BlankSharingActivity activity = (BlankSharingActivity) first;
        final String text = (String) second;
        final int noFlags = BlankSharingActivity.NO_FLAGS;
        // The share result is handled on the UI thread.
        activity.runOnUiThread(new ShareResultTask(activity, finishSharing, text, value));
    }

    @Override
    public boolean test(final Object obj) {
        final ProjectStateStore s = (ProjectStateStore) first;
        final Clock t = (Clock) second;
        final ProjectEntry entry = (ProjectEntry) obj;
        final ProjectSnapshot emptyState = ProjectStateStore.DefaultEmptyState;
        return !s.isExpired(entry, t);
    }
}
