/*
 * Handles the outcome of the account check on the GCP screen, and on every path ends by telling
 * the login callback whether to go on. Only a logged-in user who pressed download while online
 * yields true. A logged-in user who is offline gets a no-internet toast. A logged-in press that is
 * not a download starts login on the activity directly. A logged-out user gets the
 * login-or-create-account dialog, wired to the activity's loginLauncher. All of these other paths
 * report false.
 */
package app.callbacks;

import logging.Logger2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.Toast;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;

import analytics.AppScreen;
import app.auth.AuthManager;
import app.gcp.ui.LoginOrCreateAccountDialog;
import protobuf.NetworkUtils;

/**
 * Decides after the account check whether the GCP screen may go on, starting the login or
 * showing the login dialog when it may not.
 */
public final class AuthorizationCallback implements AuthManager.AuthCheckCallback {

    public final GCPActivity activity;
    public final Context context;
    public final AuthManager.LoginCallback callback;

    public AuthorizationCallback(GCPActivity activity, Context context, AuthManager.LoginCallback callback) {
        this.activity = activity;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onAuthChecked(boolean isLoggedIn, boolean isDownloadClick) {

        // Stays false on every path except logged in, download click and online.
        boolean shouldStartLogin = false;
        if (isLoggedIn) {
            if (isDownloadClick) {
                if (NetworkUtils.isOnline(this.activity)) {
                    shouldStartLogin = true;
                } else {
                    Toast.makeText(context, R.string.general_no_internet, Toast.LENGTH_LONG).show();
                }
            } else {
                Logger2.INSTANCE.log("Login Workflow: authorizeAndLogin launched from gcp activity - Download wkt button", new Object[0]);
                this.activity.startLogin();
            }
        } else {
            //not logged in
            this.activity.loginDialog = new LoginOrCreateAccountDialog(this.context,
                    AppScreen.GCP_LIST, this.activity.loginLauncher);

            // A transparent window background leaves only the dialog's own content view drawn.
            this.activity.loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.activity.getResources().getColor(R.color.transparent)));

            this.activity.loginDialog.show();
        }

        this.callback.onFinished(shouldStartLogin);
    }
}
