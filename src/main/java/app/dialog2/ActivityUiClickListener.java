package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.widget.e1_2;

/**
 * The clicked button is not checked. runOnUiThread runs the task at once when already on the UI
 * thread, and posts it otherwise.
 */
public final class ActivityUiClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final UiCallback callback;

    public ActivityUiClickListener(Activity activity, UiCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.runOnUiThread(new e1_2(this.callback, 3));
    }
}
