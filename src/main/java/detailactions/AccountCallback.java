/*
 * One class serves two roles, chosen by kind. As a login-check callback it redraws the account
 * button. As a lifecycle observer of the account menu, it asks the activity to refresh the account
 * once that menu is destroyed. onAuthChecked does not look at kind.
 */
package detailactions;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.gardelio.R;
import com.gardelio.activities.DetailedProjectsActivity;

import app.auth.AuthManager;
import app.prefs.AppPreferences;

/**
 * Kind 0: the answer of the login check, shown on the account button (the user's initial when
 * logged in, the account logo otherwise). Kind 1: watches the account menu and refreshes the
 * account once the menu is gone.
 */
public final class AccountCallback implements AuthManager.AuthCheckCallback, LifecycleEventObserver {
    public final DetailedProjectsActivity activity;
    public final int kind;

    public AccountCallback(DetailedProjectsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAuthChecked(boolean isLoggedIn, boolean hasValidToken) {
        // View changes must run on the UI thread, so the whole redraw is posted there.
        activity.runOnUiThread(() -> {
            String email = AppPreferences.INSTANCE.getUserEmail(activity);
            // A logged-in answer with no stored email, or an empty one, still falls back to the
            // logo. Example: an email starting with "k" shows "K".
            if (isLoggedIn && email != null && !email.isEmpty()) {
                activity.accountLayout.setBackgroundResource(R.drawable.dark_blue_circle);
                activity.userInitialText.setText(email.substring(0, 1).toUpperCase());
                activity.userInitialText.setVisibility(View.VISIBLE);
                activity.accountLogo.setVisibility(View.INVISIBLE);
            } else {
                activity.accountLayout.setBackgroundResource(R.drawable.ic_account_icon_black);
                activity.userInitialText.setVisibility(View.INVISIBLE);
                activity.accountLogo.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Every other event, and any event when kind is 0, is ignored.
        if (kind == 1 && event == Lifecycle.Event.ON_DESTROY) {
            activity.refreshAccount();
        }
    }
}
