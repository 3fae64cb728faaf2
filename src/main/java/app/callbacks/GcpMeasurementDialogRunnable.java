/*
 * Runnable meant for the UI thread that shows a JalneRaDialog for a failed measurement, using the
 * given failure type, code and message. The dialog ignores outside touches and the back key, and
 * when it is dismissed DismissFinishListener runs on the activity.
 */
package app.callbacks;

import com.gardelio.activities.GCPMeasurementActivity;

import java.util.Objects;

import app.dialog.JalneRaDialog;

public final class GcpMeasurementDialogRunnable implements Runnable {
    public final GCPMeasurementActivity activity;
    public final JalneRaDialog.FailureType failure;
    public final int code;
    public final String message;

    public GcpMeasurementDialogRunnable(GCPMeasurementActivity activity, JalneRaDialog.FailureType failure, int code, String message) {
        this.activity = activity;
        this.failure = failure;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        GCPMeasurementActivity a = this.activity;
        JalneRaDialog.FailureType f = failure;
        int c = this.code;
        String msg = this.message;
        Objects.requireNonNull(a);
        JalneRaDialog jalneRaDialog = new JalneRaDialog(a, f, c, msg);
        // With both cancel paths off, the dialog closes only through its own dismissal, which is
        // what reaches the dismiss listener.
        jalneRaDialog.setCanceledOnTouchOutside(false);
        jalneRaDialog.setCancelable(false);
        jalneRaDialog.show();
        jalneRaDialog.setOnDismissListener(new DismissFinishListener(a));
    }
}
