/*
 * Dialog button listener that, on click, hands its stored callback to the activity's UI thread
 * after casting it to Runnable. The callback passed in must also implement Runnable, or the click
 * throws ClassCastException.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;

import app.gnss2.ConnectionManager.UiCallback;

public final class ActivityUiClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final UiCallback callback;

    public ActivityUiClickListener(Activity activity, UiCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The callback is the task itself (GCPActivity passes its refresh runnable).
        this.activity.runOnUiThread((Runnable) this.callback);
    }
}
