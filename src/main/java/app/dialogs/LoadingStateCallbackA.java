/*
 * Share callback for the project bottom sheet: preparing shows its busy dialog, and finishing
 * posts the busy dialog's dismissal to the UI thread, whatever thread calls onFinish.
 */
package app.dialogs;

import android.app.Activity;

import app.share.ShareIntents;

public class LoadingStateCallbackA implements ShareIntents.ShareCallback {

    public final ProjectBottomSheet owner;

    public LoadingStateCallbackA(ProjectBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepare() {
        owner.showBusyDialog(true);
    }

    @Override
    public void onFinish() {
        Activity activity = (Activity) owner.context;
        // Only the busy dialog closes; the sheet stays open.
        activity.runOnUiThread(() -> owner.busyDialog.dismiss());
    }
}
