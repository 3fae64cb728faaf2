package detailactions;

import com.gardelio.activities.DetailedProjectsActivity;

/** Without a connection the panels are shown in their offline state. */
public final class OfflineUploadRunnable implements Runnable {
    public final DetailedProjectsActivity activity;
    public final int kind;

    public OfflineUploadRunnable(DetailedProjectsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.updateConnectionState();
    }
}
