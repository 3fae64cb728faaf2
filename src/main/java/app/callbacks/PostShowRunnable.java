/*
 * Re-enables the cancel layout and the project button, then opens an AbortCaptureDialog whose
 * callback is a CallbackHub of kind 5.
 */
package app.callbacks;

import com.gardelio.activities.MainActivity;

import app.callbacks2.CallbackHub;
import app.gcp.ui.AbortCaptureDialog;

public class PostShowRunnable implements Runnable {
    public final MainActivity activity;

    public PostShowRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.enableView(activity.cancelLayout);
        activity.projectButton.setEnabled(true);
        MainActivity activity = this.activity;
        AbortCaptureDialog dialog = new AbortCaptureDialog(activity, new CallbackHub(activity, 5));
        dialog.show();
        // The setting is applied after show, and from then on a touch outside the dialog does not
        // close it.
        dialog.setCanceledOnTouchOutside(false);
    }
}
