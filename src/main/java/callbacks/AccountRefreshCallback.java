package callbacks;

import com.gardelio.activities.DetailedProjectsActivity;

import app.auth.AuthManager;

/** Once the login was checked, the screen shows its connection and cloud state. */
public final class AccountRefreshCallback implements AuthManager.AuthCheckCallback {
    public final DetailedProjectsActivity activity;

    public AccountRefreshCallback(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthChecked(boolean isLoggedIn, boolean hasValidToken) {
        activity.runOnUiThread(activity::updateConnectionState);
    }
}
