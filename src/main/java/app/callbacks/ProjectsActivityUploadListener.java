/*
 * Receives the trial and licence check for an upload started from ProjectsActivity and routes each
 * outcome. A missing or invalid login starts sign-in. An unconfirmed e-mail shows the confirmation
 * dialog. No licence shows the licence dialog and reports the refusal. Success opens the upload
 * dialog for the selected projects. The three dialog branches run on the UI thread and first
 * dismiss the activity's progress dialog, while login starts on the callback's thread without
 * dismissing it.
 */
package app.callbacks;

import android.graphics.drawable.ColorDrawable;

import com.gardelio.R;
import com.gardelio.activities.ProjectsActivity;
import analytics.AnalyticsStatusMapper;
import analytics.ResultStatus;
import app.actions.FileCleanupCallbacks;
import app.dialog2.LicenseRequiredDialog;
import app.dialog2.SignupEmailConfirmationDialog;
import app.ui.actions.UploadDialog;
import cloud.lorvovel.TrialManager.TrialResult;
import cloud.lorvovel.TrialManager.TrialResultCallback;
import logging.Logger2;
import app.uploaddialog.UploadCloudPermissionData;
import app.uploaddialog.UploadData;

public final class ProjectsActivityUploadListener implements TrialResultCallback {

    public final ProjectsActivity activity;

    public ProjectsActivityUploadListener(final ProjectsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onTrialResult(final UploadCloudPermissionData data, final TrialResult trialResult) {
        ProjectsActivity activity = this.activity;
        // The result name is logged for every outcome before routing.
        String message = "Upload button pressed from ProjectsActivity: " + trialResult.name();
        Object[] args = new Object[0];
        Logger2.INSTANCE.debug(message, args);
        switch (trialResult) {
            case NOT_LOGGED_IN:
            case INVALID_TOKEN:
                // startLogin runs on the callback's thread, and the progress dialog is left as it
                // is.
                activity.startLogin();
                break;
            case NOT_CONFIRMED_EMAIL:
                // The loading dialog closes and the e-mail confirmation dialog is shown instead.
                activity.runOnUiThread(() -> {
                    activity.progressDialog.dismiss();
                    SignupEmailConfirmationDialog dialog = new SignupEmailConfirmationDialog(activity);
                    // With a transparent window background and both cancel paths off, the
                    // confirmation dialog stays open until code dismisses it.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                });
                break;
            case NO_LICENSE_AVAILABLE:
                // The upload is refused: the loading dialog closes and the licence dialog says why.
                activity.runOnUiThread(() -> {
                    activity.progressDialog.dismiss();
                    new LicenseRequiredDialog(activity, LicenseRequiredDialog.LicenseDialogType.UPLOAD).show();
                    activity.uploadSelectedProjects(ResultStatus.NO_VALID_LICENCE, AnalyticsStatusMapper.ProcessingStatus.CAPTURE_FINISHED);
                });
                break;
            case SUCCESS:
                // The upload dialog of the selected projects opens with the permission data of the
                // check; cancelled uploads report to the projects list (as its adapter's sheets do).
                activity.runOnUiThread(() -> {
                    activity.progressDialog.dismiss();
                    // The dialog is kept in layoutController so other code on the activity can
                    // reach it. selectedProjects is read when this lambda runs on the UI thread,
                    // not when the callback arrives.
                    activity.layoutController = new UploadDialog(activity, new UploadData(data, activity.selectedProjects, new FileCleanupCallbacks(activity)));
                    activity.layoutController.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
                    activity.layoutController.setCancelable(false);
                    activity.layoutController.setCanceledOnTouchOutside(false);
                    activity.layoutController.show();
                });
                break;
            // Any other result is ignored, and the progress dialog stays open.
            default:
                break;
        }
    }
}
