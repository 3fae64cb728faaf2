/*
 * Handles the current-user lookup started by TrialManager.checkTrialAvailability. An unauthorized
 * status or missing data ends with NOT_LOGGED_IN, and an unconfirmed email with
 * NOT_CONFIRMED_EMAIL. Otherwise it asks the trial-check endpoint whether the user may try
 * cloud-advanced. The answer passes through TrialCanTryCallback to TrialEligibilityCallback, which
 * either starts the trial or reports NO_LICENSE_AVAILABLE.
 */
package cloud.lorvovel;

import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.auth.UserInfoClient.UserInfoData;
import app.prefs.AppPreferences;
import urls.UserUrls;

import cloud.lorvovel.TrialManager.TrialResult;
import cloud.lorvovel.TrialManager.TrialResultCallback;

import java.net.HttpURLConnection;

import kotlin.jvm.functions.Function2;

import logging.Logger2;

public final class TrialAvailabilityHandler implements Function2 {
    public final TrialManager manager;
    public final TrialResultCallback callback;

    public TrialAvailabilityHandler(
        final TrialManager manager,
        final TrialResultCallback callback
    ) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public Object invoke(final Object obj1, final Object obj2) {
        UserInfoData data = (UserInfoData) obj1;
        int responseCode = (Integer) obj2;

        // Either condition alone is enough; the status is tested first, so a 401 that still
        // carries data ends here too.
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || data == null) {
            callback.onTrialResult(null, TrialResult.NOT_LOGGED_IN);
        } else {
            final AppPreferences preferences = AppPreferences.INSTANCE;
            // Same email rule as the license path: it passes when the user data is confirmed, or
            // when both the logState preference and AuthManager's verification check are true.
            if (!data.isConfirmed && (!preferences.getBooleanPref(preferences.logState, manager.context) || !AuthManager.INSTANCE.isEmailVerified(manager.context))) {
                callback.onTrialResult(null, TrialResult.NOT_CONFIRMED_EMAIL);
            } else {
                // One holder is shared by the eligibility callback and the request, so both use
                // the manager's context.
                final ContextHolder contextHolder = new ContextHolder(manager.context);
                final TrialEligibilityCallback trialEligibilityCallback = new TrialEligibilityCallback(
                    manager,
                    contextHolder,
                    callback
                );
                Logger2.INSTANCE.debug("Checking trial availability... " + UserUrls.trialsCheckUserUrl(contextHolder.context));

                final RequestCallbacks trialAvailabilityClient = new RequestCallbacks(
                    UserUrls.trialsCheckUserUrl(contextHolder.context),
                    new TrialCanTryCallback(
                        contextHolder,
                        trialEligibilityCallback
                    )
                );
                AuthManager.INSTANCE.enqueue(contextHolder.context, trialAvailabilityClient);
            }
        }

        return null;
    }
}
