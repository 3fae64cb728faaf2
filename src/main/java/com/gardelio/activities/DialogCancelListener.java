/*
 * Cancelling a dialog that uses this listener ends the GCP measurement activity with
 * RESULT_CANCELED, so its caller sees the measurement as abandoned.
 */
package com.gardelio.activities;

import android.app.Activity;
import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final GCPMeasurementActivity activity;

    public DialogCancelListener(GCPMeasurementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
