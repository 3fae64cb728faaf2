/*
 * Closes the measurement activity whenever its dialog is dismissed, setting RESULT_CANCELED before
 * finish so a caller that started it for a result receives the canceled code.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.gardelio.activities.GCPMeasurementActivity;
import android.app.Activity;

public class DismissFinishListener implements DialogInterface.OnDismissListener {
    public final GCPMeasurementActivity activity;

    public DismissFinishListener(GCPMeasurementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.setResult(Activity.RESULT_CANCELED);
        this.activity.finish();
    }
}
