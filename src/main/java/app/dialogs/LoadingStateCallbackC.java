/*
 * Share callback for the project bottom sheet. onPrepare shows the busy dialog, and onFinish posts
 * an ActivityTask built from this callback and argument 3 to the UI thread.
 */
package app.dialogs;

import android.app.Activity;

import app.background.ActivityTask;
import app.share.ShareIntents;

public class LoadingStateCallbackC implements ShareIntents.ShareCallback {

    public final ProjectBottomSheet owner;

    public LoadingStateCallbackC(ProjectBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepare() {
        owner.showBusyDialog(true);
    }

    @Override
    public void onFinish() {
        Activity activity = (Activity) owner.context;
        activity.runOnUiThread(new ActivityTask(this, 3));
    }
}
