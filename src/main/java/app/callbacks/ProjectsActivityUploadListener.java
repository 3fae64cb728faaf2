package app.callbacks;

import com.gardelio.activities.ProjectsActivity;
import cloud.lorvovel.TrialManager.TrialResult;
import cloud.lorvovel.TrialManager.TrialResultCallback;
import app.logging.Logger2;
import app.tasks.ProjectsDialogTask;
import app.uploaddialog.UploadCloudPermissionData;

/**
 * Routes the result of the trial check made when upload is pressed in the projects list.
 */
public final class ProjectsActivityUploadListener implements TrialResultCallback {

    public final ProjectsActivity activity;

    public ProjectsActivityUploadListener(final ProjectsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onTrialResult(final UploadCloudPermissionData data, final TrialResult trialResult) {
        ProjectsActivity activity = this.activity;
        String message = "Upload button pressed from ProjectsActivity: " + trialResult.name();
        Object[] args = new Object[0];
        Logger2.INSTANCE.debug(message, args);
        switch (trialResult) {
            // A missing login and a rejected token both open login. This call runs on the
            // callback's thread, while the other branches post to the UI thread.
            case NOT_LOGGED_IN:
            case INVALID_TOKEN:
                activity.openLogin();
                break;
            case NOT_CONFIRMED_EMAIL:
                activity.runOnUiThread(new ProjectsDialogTask(activity, 3));
                break;
            case NO_LICENSE_AVAILABLE:
                activity.runOnUiThread(new androidx.lifecycle.u_2(activity, 5));
                break;
            case SUCCESS:
                activity.runOnUiThread(new androidx.fragment.app.y0_2(activity, data, 2));
                break;
            // Any other result is only logged.
            default:
                break;
        }
    }
}
