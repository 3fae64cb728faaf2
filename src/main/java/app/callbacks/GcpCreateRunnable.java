package app.callbacks;

import com.gardelio.activities.GCPCreateActivity;

/**
 * Shows the laser control of the GCP screen while the receiver is connected and hides it
 * otherwise, then lays the screen out again for the current orientation.
 */
public final class GcpCreateRunnable implements Runnable {
    public final GCPCreateActivity activity;
    public final boolean connected;

    public GcpCreateRunnable(GCPCreateActivity activity, boolean connected) {
        this.activity = activity;
        this.connected = connected;
    }

    @Override
    public final void run() {
        this.activity.globalPointView.setLaserVisible(this.connected);
        this.activity.onConfigurationChanged(this.activity.getResources().getConfiguration());
    }
}
