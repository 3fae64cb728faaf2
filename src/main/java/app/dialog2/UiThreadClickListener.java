package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;

import app.callbacks.ActivityDialogTask;
import app.gnss2.ConnectionManager.UiCallback;

/**
 * The cancel button of a prompt whose other button runs the task: the dialog closes and nothing
 * else runs.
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
        // Cancel only closes the prompt; the task it holds is the Calculate button's.
    }
}
