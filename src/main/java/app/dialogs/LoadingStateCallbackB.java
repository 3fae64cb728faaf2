package app.dialogs;

import android.app.Activity;

import app.callbacks.DispatchRunnable;
import app.share.ShareIntents;

/**
 * Shows the fragment's busy dialog before sharing starts. onFinish runs on the UI thread.
 */
public class LoadingStateCallbackB implements ShareIntents.ShareCallback {

    public final ImportExportFragment.OwnerB owner;

    public LoadingStateCallbackB(ImportExportFragment.OwnerB owner) {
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
        activity.runOnUiThread(new DispatchRunnable(this, 4));
    }
}
