package app.callbacks;

import com.gardelio.activities.GCPLinkActivity;

public class GcpLinkDelayedTask implements Runnable {
    public final GCPLinkActivity activity;

    public GcpLinkDelayedTask(GCPLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Posted after switching to the map tab: refreshMap rebuilds the markers and redraws the
        // maps once they have their size.
        activity.refreshMap();
    }
}
