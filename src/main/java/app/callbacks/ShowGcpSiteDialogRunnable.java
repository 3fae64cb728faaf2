/*
 * Shows a JalneRaDialog on a GCPSiteCalculationActivity when run, using a failure type, request
 * code and message fixed at construction, so the dialog can be built later from values captured
 * earlier.
 */
package app.callbacks;

import com.gardelio.activities.GCPSiteCalculationActivity;

import app.dialog.JalneRaDialog;

public final class ShowGcpSiteDialogRunnable implements Runnable {
    public final GCPSiteCalculationActivity activity;
    public final JalneRaDialog.FailureType mode;
    public final int requestCode;
    public final String message;

    @Override
    public final void run() {
        GCPSiteCalculationActivity self = this.activity;

        // A new dialog is built on every run, so running the same instance twice shows two
        // dialogs.
        JalneRaDialog dialog = new JalneRaDialog(self, this.mode, this.requestCode, this.message);
        dialog.show();
    }

    public ShowGcpSiteDialogRunnable(GCPSiteCalculationActivity activity, JalneRaDialog.FailureType mode, int requestCode, String message) {
        this.activity = activity;
        this.mode = mode;
        this.requestCode = requestCode;
        this.message = message;
    }
}
