/*
 * Acts on the result of an auth check for the main activity. When the first flag is true and the
 * stored log-state preference is also true, the user is logged out through AppPreferences. In
 * every other case nothing happens, and the second flag is never read.
 */
package app.callbacks;

import com.gardelio.activities.MainActivity;

import app.auth.AuthManager;
import app.prefs.AppPreferences;

public final class LocationPermissionCallback implements AuthManager.AuthCheckCallback {
    public final MainActivity activity;
    public final AppPreferences preferences;

    public LocationPermissionCallback(MainActivity mainActivity, AppPreferences appPreferences) {
        this.activity = mainActivity;
        this.preferences = appPreferences;
    }

    @Override
    public final void onAuthChecked(boolean z, boolean z2) {
        MainActivity mainActivity = this.activity;
        AppPreferences appPreferences = this.preferences;
        if (z && appPreferences.getBooleanPref(appPreferences.logState, mainActivity)) {
            appPreferences.logout(mainActivity);
        }
    }
}
