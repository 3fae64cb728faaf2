package app.dialogs;

import android.app.Activity;

import androidx.activity.NoLicenseTask;

import app.misc.UploadStartTask;
import app.textfield.endicon.EndIconAction;
import app.uploaddialog.UploadCloudPermissionData;
import cloud.lorvovel.TrialManager;
import logging.Logger2;

/**
 * Routes the trial check after the upload button is pressed in the bottom sheet. Results not
 * listed below are ignored.
 */
public final class UploadSheetCallback implements TrialManager.TrialResultCallback {
    public final ProjectBottomSheet owner;

    public UploadSheetCallback(ProjectBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public final void onTrialResult(UploadCloudPermissionData data, TrialManager.TrialResult result) {

        ProjectBottomSheet owner = this.owner;
        int i = ProjectBottomSheet.DEFAULT_STATE;
        Logger2.INSTANCE.debug("Upload button pressed from BottomSheetDialog: " + result.name(), new Object[0]);
        switch (result) {
            // Both cases start login directly, not through runOnUiThread.
            case NOT_LOGGED_IN:
            case INVALID_TOKEN:
                owner.startLogin();
                break;
            case NOT_CONFIRMED_EMAIL:
                ((Activity) owner.context).runOnUiThread(new EndIconAction(owner, 4));
                break;
            case NO_LICENSE_AVAILABLE:
                ((Activity) owner.context).runOnUiThread(new NoLicenseTask(owner, 9));
                break;
            case SUCCESS:
                // Stored before the upload task is posted, so the task finds it set.
                owner.sortFilter = data;
                ((Activity) owner.context).runOnUiThread(new UploadStartTask(owner, 12));
                break;
            default:
                break;
        }
    }
}
