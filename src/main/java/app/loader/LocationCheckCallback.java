/*
 * Turns the outcome of an auth check into user info delivered to a continuation. A failed check
 * resumes it with null. A passed check uses the stored user profile when there is no network, and
 * otherwise refreshes the access token with a request to the current-user URL. Both success paths
 * end in ResultForwarder, which resumes the continuation.
 */
package app.loader;

import android.content.Context;

import urls.AccountUrls;
import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.auth.UserInfoClient;
import app.prefs.AppPreferences;
import kotlin.coroutines.Continuation;
import protobuf.NetworkUtils;
import kotlin.jvm.internal.Intrinsics;

public final class LocationCheckCallback implements AuthManager.AuthCheckCallback {
    public final Continuation<UserInfoClient.UserInfoData> resultCallback;
    public final ProjectLoadState state;

    @Override
    public final void onAuthChecked(boolean ok, boolean clear) {
        if (!ok) {
            // Callers must treat a null result as a failed auth check.
            resultCallback.resumeWith(null);
        } else {
            ProjectLoadState state = this.state;
            // Shared by both branches so offline and online results reach resultCallback the same
            // way.
            ResultForwarder forward = new ResultForwarder(resultCallback);
            if (!NetworkUtils.hasNetwork(state.context)) {
                // Offline: fall back to the stored user profile.
                forward.invoke(AppPreferences.INSTANCE.getUserProfile(state.context));
            } else {
                Context context = state.context;
                // Throws if the shared state has a null context.
                Intrinsics.checkNotNullExpressionValue(context, "context");
                final String str = AccountUrls.CURRENT_USER_URL;
                // Refresh the access token, then request the user info.
                CallbackContinuation callbackContinuation = new CallbackContinuation(forward);
                // The result travels UserInfoCallback, then CallbackContinuation, then
                // ResultForwarder, then resultCallback.
                UserInfoClient.UserInfoCallback userInfoCallback = new UserInfoClient.UserInfoCallback(callbackContinuation);
                AuthManager.INSTANCE.refreshAccessToken(
                        context,
                        new RequestCallbacks(str, userInfoCallback)
                );
            }

        }
    }
    public LocationCheckCallback(Continuation<? super UserInfoClient.UserInfoData> resultCallback, ProjectLoadState state) {
        this.resultCallback = (Continuation<UserInfoClient.UserInfoData>) resultCallback;
        this.state = state;
    }
}
