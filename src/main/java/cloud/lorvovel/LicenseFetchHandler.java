/*
 * Handles the current-user lookup in a license-based trial check. An unauthorized status or
 * missing user data ends with NOT_LOGGED_IN, and an unconfirmed email ends with
 * NOT_CONFIRMED_EMAIL. Otherwise internal properties are loaded and handed, with the manager,
 * licenses and callback, to an EventHandler.
 */
package cloud.lorvovel;

import java.net.HttpURLConnection;
import java.util.List;

import app.account.InternalPropertiesLoader;
import app.actions.EventHandler;
import app.auth.UserInfoClient.UserInfoData;
import app.prefs.AppPreferences;
import app.auth.AuthManager;

import cloud.lorvovel.TrialManager.TrialResult;
import cloud.lorvovel.TrialManager.TrialResultCallback;

import com.gardelio.cloud.license.License;

import kotlin.jvm.functions.Function2;

public final class LicenseFetchHandler implements Function2 {
    public final TrialManager manager;
    public final TrialResultCallback callback;
    public final List<License> licenses;

    public LicenseFetchHandler(
        final TrialManager trialManager,
        final TrialResultCallback trialResultCallback,
        final List<License> licenseList
    ) {
        manager = trialManager;
        callback = trialResultCallback;
        licenses = licenseList;
    }

    @Override
    public Object invoke(final Object obj1, final Object obj2) {
        // Expects the user data first and the HTTP status as an Integer second; other types fail
        // the casts.
        UserInfoData data = (UserInfoData) obj1;
        int responseCode = (Integer) obj2;

        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || data == null) {
            callback.onTrialResult(null, TrialResult.NOT_LOGGED_IN);
        } else {
            final AppPreferences preferences = AppPreferences.INSTANCE;
            // Unconfirmed user data is tolerated only when the stored logState preference is true
            // and AuthManager reports the email as verified; if either check fails, the email
            // counts as unconfirmed.
            if (!data.isConfirmed && (!preferences.getBooleanPref(preferences.logState, manager.context) || !AuthManager.INSTANCE.isEmailVerified(manager.context))) {
                callback.onTrialResult(null, TrialResult.NOT_CONFIRMED_EMAIL);
            } else {
                new InternalPropertiesLoader(manager.context).load(
                    new EventHandler(
                        manager,
                        licenses,
                        callback
                    )
                );
            }
        }

        return null;
    }
}
