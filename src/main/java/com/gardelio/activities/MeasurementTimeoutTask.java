/*
 * When run, reports MEASUREMENT_FAILED to the activity unless measurementCompleted is set; the
 * flag is read only at run time.
 */
package com.gardelio.activities;

import app.dialog.MeasurementErrorDialog;

public class MeasurementTimeoutTask implements Runnable {
    private final GCPMeasurementActivity activity;

    public MeasurementTimeoutTask(GCPMeasurementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.measurementCompleted) {
            activity.notifyMeasurementState(MeasurementErrorDialog.ErrorType.MEASUREMENT_FAILED);
        }
    }
}
