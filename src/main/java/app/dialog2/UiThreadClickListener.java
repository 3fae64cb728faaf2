package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;

import app.callbacks.ActivityDialogTask;
import app.gnss2.ConnectionManager.UiCallback;

/**
 * The clicked button is not checked. runOnUiThread runs the task at once when already on the UI
 * thread, and posts it otherwise.
 */
public final class UiThreadClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final UiCallback callback;

    public UiThreadClickListener(Activity activity, UiCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.runOnUiThread((Runnable) this.callback);
    }
}
