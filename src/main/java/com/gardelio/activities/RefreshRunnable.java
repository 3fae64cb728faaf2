/*
 * Removes the given GCPActivity's overlay, then reloads its points before redrawing the list,
 * title and orientation layout, since those redraws read the reloaded lists.
 */
package com.gardelio.activities;

public class RefreshRunnable implements Runnable {
    public final GCPActivity activity;

    public RefreshRunnable(GCPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.uiOverlay.hideOverlay();
        this.activity.reloadPoints();
        this.activity.updateView(true, false, -1);
        this.activity.updateSiteTitle();
        this.activity.onConfigurationChanged(this.activity.getResources().getConfiguration());
    }
}
