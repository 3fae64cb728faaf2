/*
 * After an auth check, a true first flag makes the shared AuthManager request the current-user
 * endpoint. The reply goes through a UserInfoCallback to a MainActivityResultHandler for the
 * activity. A false first flag does nothing, and the second flag is never read.
 */
package app.callbacks;

import com.gardelio.activities.MainActivity;

import app.auth.AuthManager;
import app.auth.UserInfoClient.UserInfoCallback;
import app.actions.RequestCallbacks;
import urls.AccountUrls;

public final class LocationPermissionListener implements AuthManager.AuthCheckCallback {
    public final MainActivity activity;

    public LocationPermissionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAuthChecked(boolean z, boolean z2) {
        MainActivity mainActivity = this.activity;
        if (z) {
            AuthManager.instance.request(mainActivity, new RequestCallbacks(AccountUrls.CURRENT_USER_URL, new UserInfoCallback(new MainActivityResultHandler(mainActivity))));
        }
    }
}
