/*
 * Another observer switched on kind. Kind 0 treats the owner as an UploadDialog and runs a
 * CaptureTask with the Boolean value on the activity's UI thread. Any other kind treats the owner
 * as a VidocConnectionFragment and shows a ConnectionErrorDialog for the ReadinessStatus received.
 */
package app.ui.actions;

import androidx.lifecycle.Observer;

import app.calibration.VidocConnectionFragment;
import app.callbacks.CaptureTask;
import app.dialog.ConnectionErrorDialog;
import app.gnss2.ConnectionManager;

public final class ValueObserver implements Observer {
    public final int kind;
    public final Object owner;

    public ValueObserver(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0: {
                UploadDialog dialog = (UploadDialog) owner;
                Boolean shouldReset = (Boolean) value;
                dialog.activity.runOnUiThread(new CaptureTask(dialog, shouldReset, 5));
                break;
            }

            default: {
                VidocConnectionFragment fragment = (VidocConnectionFragment) owner;
                ConnectionManager.ReadinessStatus status = (ConnectionManager.ReadinessStatus) value;

                // A new dialog is created and shown for each value delivered, including repeats of
                // the same status.
                new ConnectionErrorDialog(fragment.getContext(), status).show();
                break;
            }
        }
    }
}
