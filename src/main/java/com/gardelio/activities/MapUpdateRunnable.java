/*
 * Runnable posted by the activity after layout changes; it calls updateMaps when the handler runs
 * it.
 */
package com.gardelio.activities;

public class MapUpdateRunnable implements Runnable {
    public final GCPSiteCalculationActivity activity;

    public MapUpdateRunnable(GCPSiteCalculationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateMaps();
    }
}
