package detailactions;

import com.gardelio.activities.DetailedProjectsActivity;

/** Tells on the captured panel that there is no connection. */
public final class OfflineStateRunnable implements Runnable {
    public final DetailedProjectsActivity activity;
    public final int kind;

    public OfflineStateRunnable(DetailedProjectsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.captureStatusText.setText("  Offline");
    }
}
