package detailactions;

import com.gardelio.activities.DetailedProjectsActivity;

/** Tells on the processed panel that there is no connection. */
public final class OfflineProcessedRunnable implements Runnable {
    public final DetailedProjectsActivity activity;
    public final int kind;

    public OfflineProcessedRunnable(DetailedProjectsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.processedStatusText.setText("  Offline");
    }
}
