/*
 * Runnable run on ProjectsActivity's UI thread during the upload flow. ProjectsActivityLambda
 * posts it with code 1 when the saved organization role is READER; code 0 is a separate
 * progress-bar step.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.R;
import com.gardelio.activities.ProjectsActivity;
import android.app.AlertDialog;
import analytics.AnalyticsStatusMapper;
import analytics.ResultStatus;

public final class ProjectsActivityErrorTask implements Runnable {

    public final int action;
    public final ProjectsActivity activity;

    public ProjectsActivityErrorTask(ProjectsActivity activity, int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Action 0 shows the refresh progress bar. Any other value reports that the organization role may
        // not upload.
        switch (this.action) {
            case 0:
                this.activity.progressBar.setVisibility(View.VISIBLE);
                break;

            default:
                ProjectsActivity projectsActivity = activity;
                // The progress dialog is dismissed first, so the alert does not sit on top of it.
                projectsActivity.progressDialog.dismiss();

                // One shared listener instance serves the neutral button instead of creating a new
                // listener for each alert.
                DismissDialogClickListener dismissDialogListener = DismissDialogClickListener.instance;

                new AlertDialog.Builder(projectsActivity, R.style.AlertDialogCustom)

                        .setTitle(projectsActivity.getString(R.string.project_upload_error_organization_permissions_title))
                        .setMessage(projectsActivity.getString(R.string.project_upload_error_organization_permissions))

                        .setNeutralButton(R.string.general_close, dismissDialogListener)

                        .setCancelable(false)
                        .show();


                // The upload is reported with status UNAUTHORIZED_ROLE and processing state
                // CAPTURE_FINISHED, after the alert is shown.
                projectsActivity.uploadSelectedProjects(ResultStatus.UNAUTHORIZED_ROLE, AnalyticsStatusMapper.ProcessingStatus.CAPTURE_FINISHED);
                break;
        }
    }
}
