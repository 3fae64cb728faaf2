/*
 * Routes the result of a login check to one of two follow-ups chosen by kind. Kind 0 treats target
 * as a TrialManager and callback as a TrialResultCallback. It reports login or token problems
 * directly, and otherwise starts a license load with status. Any other kind treats the two objects
 * as an AccountButton and a UserInfoClient and shows the account state. The constructor takes
 * target, callback, then kind, and the two objects must match the kind, since each path casts them
 * without checking.
 */
package cloud.lorvovel;

import com.gardelio.views.buttons.AccountButton;
import com.gardelio.views.buttons.AccountStateObserver;

import java.util.Objects;

import app.actions.AuthCallbacks;
import app.auth.AuthManager.AuthCheckCallback;
import app.auth.UserInfoClient;
import app.auth.UserInfoClient.UserInfoData;
import app.prefs.AppPreferences;

import cloud.lorvovel.TrialManager.TrialResult;
import cloud.lorvovel.TrialManager.TrialResultCallback;

public final class ActionCallback implements AuthCheckCallback {
    /**
     * Zero selects the license path; every other value selects the account path.
     */
    public final int kind;
    public final Object target;
    public final Object callback;

    public ActionCallback(
        final Object parameter,
        final Object parameter2,
        final int converter
    ) {
        this.kind = converter;
        this.target = parameter;
        this.callback = parameter2;
    }

    @Override
    public void onAuthChecked(final boolean isLoggedIn, final boolean hasValidToken) {
        switch (kind) {
            case 0:
                loadLicenses(isLoggedIn, hasValidToken);
                break;
            default:
                loadAccount(isLoggedIn, hasValidToken);
                break;
        }
    }

    private void loadLicenses(final boolean isLoggedIn, final boolean hasValidToken) {
        TrialManager trialManager = (TrialManager) target;
        TrialResultCallback trialResultCallback = (TrialResultCallback) callback;

        // Login is checked before the token, so a logged-out user gets NOT_LOGGED_IN even when the
        // token is also invalid.
        if (!isLoggedIn) {
            trialResultCallback.onTrialResult(null, TrialResult.NOT_LOGGED_IN);
        } else if (!hasValidToken) {
            trialResultCallback.onTrialResult(null, TrialResult.INVALID_TOKEN);
        } else {
            final LicenseManager licenseManager = new LicenseManager();
            licenseManager.loadLicensesWithStatus(
                new AuthCallbacks(
                    trialManager,
                    trialResultCallback
                ),
                trialManager.context
            );
        }
    }

    private void loadAccount(final boolean isLoggedIn, final boolean hasValidToken) {
        AccountButton aButton = (AccountButton) target;
        UserInfoClient userInfo = (UserInfoClient) callback;

        if (isLoggedIn) {
            final UserInfoData cachedData = AppPreferences.INSTANCE.getUserProfile(aButton.requireContext());

            // An empty uuid in the stored profile leads to a server fetch whose observer updates
            // the button; otherwise the stored profile is shown without a request.
            if (Objects.equals(cachedData.uuid, "")) {
                userInfo.fetchUserInfo(new AccountStateObserver(aButton));
            } else {
                aButton.updateAccountState(cachedData);
            }
        } else {
            aButton.showNotLoggedIn();
        }
    }
}
