package app.dialogs;

import android.app.Activity;

import app.callbacks.ActivityDelayedTask;
import app.share.ShareIntents;

/**
 * Shows the fragment's busy dialog before sharing starts. onFinish runs on the UI thread.
 */
public class LoadingStateCallbackA implements ShareIntents.ShareCallback {

    public final ImportExportFragment.OwnerA owner;

    public LoadingStateCallbackA(ImportExportFragment.OwnerA owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepare() {
        owner.fragment.showBusyDialog(true);
    }

    @Override
    public void onFinish() {
        // The fragment context must be an Activity, or this throws ClassCastException.
        Activity activity = (Activity) owner.fragment.context;
        activity.runOnUiThread(new ActivityDelayedTask(this, 2));
    }
}
