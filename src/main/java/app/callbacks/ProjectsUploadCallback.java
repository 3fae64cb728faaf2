package app.callbacks;

import android.graphics.drawable.ColorDrawable;

import com.gardelio.R;
import com.gardelio.activities.ProjectsActivity;

import analytics.AppScreen;
import app.auth.AuthManager;
import app.dialog3.LicensesDialog;
import app.gcp.ui.LoginOrCreateAccountDialog;
import app.installation.ProjectTask;
import logging.Logger2;

/**
 * Login check before the upload of the selected projects. Without a login the login-or-create
 * dialog opens; with a login whose token could not be refreshed the login starts again. Only a
 * valid login goes on to the upload task, which makes its own organization, licence and trial
 * checks.
 */
public final class ProjectsUploadCallback implements AuthManager.AuthCheckCallback {

    public final ProjectsActivity activity;

    public ProjectsUploadCallback(ProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthChecked(boolean isLoggedIn, boolean hasValidToken) {
        // The check may answer off the UI thread; every path below touches views.
        activity.runOnUiThread(() -> {
            if (!isLoggedIn) {
                activity.configurationHandler = new LoginOrCreateAccountDialog(activity, AppScreen.PROJECTS, activity.activityResultLauncher);
                activity.configurationHandler.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
                activity.configurationHandler.show();
                return;
            }
            // The upload task and startLogin both close progressDialog, so it is shown first.
            activity.progressDialog = new LicensesDialog(activity);
            activity.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
            if (!hasValidToken) {
                Logger2.logger.info("Login Workflow: authorizeAndLogin launched from projects activity - Upload", new Object[0]);
                activity.startLogin();
                return;
            }
            // Project states are read again from their metadata before the checks.
            new ProjectTask(activity, true, 1).run();
        });
    }
}
