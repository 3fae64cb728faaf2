/*
 * Reacts to the trial and permission check made when upload is pressed from ProjectBottomSheet. It
 * logs the result and picks a step for each case: start login, post a deferred task, refuse with a
 * licence dialog, or ask for notification permission and continue. All UI work except startLogin
 * is posted to the owner's Activity thread.
 */
package app.dialogs;

import android.Manifest;
import android.app.Activity;

import analytics.AnalyticsStatusMapper;
import analytics.ResultStatus;
import app.dialog2.LicenseRequiredDialog;
import app.textfield.endicon.DeferredAction;
import app.uploaddialog.UploadCloudPermissionData;
import cloud.lorvovel.TrialManager;
import logging.Logger2;

public final class UploadSheetCallback implements TrialManager.TrialResultCallback {
    public final ProjectBottomSheet owner;

    public UploadSheetCallback(ProjectBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public final void onTrialResult(UploadCloudPermissionData data, TrialManager.TrialResult result) {

        ProjectBottomSheet owner = this.owner;
        int i = ProjectBottomSheet.INITIAL_STATE;
        // The result name is logged before the switch runs, so every outcome, including ignored
        // ones, is recorded.
        Logger2.INSTANCE.debug("Upload button pressed from BottomSheetDialog: " + result.name(), new Object[0]);
        switch (result) {
            case NOT_LOGGED_IN:
            case INVALID_TOKEN:
                // Called directly on the callback's thread, unlike the other branches, which post
                // to the UI thread.
                owner.startLogin();
                break;
            // The DeferredAction used here is the imported app.textfield.endicon class, not the
            // class of the same name in app.dialogs.
            case NOT_CONFIRMED_EMAIL:
                ((Activity) owner.context).runOnUiThread(new DeferredAction(owner, 4));
                break;
            case NO_LICENSE_AVAILABLE:
                // The upload is refused: the loading dialog closes and the licence dialog says why.
                ((Activity) owner.context).runOnUiThread(() -> {
                    owner.loadingDialog.dismiss();
                    new LicenseRequiredDialog(owner.context, LicenseRequiredDialog.LicenseDialogType.UPLOAD).show();
                    owner.reportExportEvent(ResultStatus.NO_VALID_LICENCE, AnalyticsStatusMapper.ProcessingStatus.CAPTURE_FINISHED);
                });
                break;
            case SUCCESS:
                // The permission data is stored on the owner before the permission request is
                // posted, so later steps can find it.
                owner.sortFilter = data;
                // The notification permission is asked before the upload; its answer (FileCleanupCallbacks)
                // opens the options dialog, granted or not.
                ((Activity) owner.context).runOnUiThread(() -> {
                    owner.loadingDialog.dismiss();
                    owner.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                });
                break;
            // Other results do nothing here, so this callback leaves the loading dialog open in
            // that case.
            default:
                break;
        }
    }
}
