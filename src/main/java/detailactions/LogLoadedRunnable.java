package detailactions;

import com.gardelio.activities.DetailedProjectsActivity;

/** Runs once the minimap has its points and cameras: a project that needs no cloud sync counts as synced, the processing dialog may close, and the tabs can be used. */
public final class LogLoadedRunnable implements Runnable {
    public final DetailedProjectsActivity activity;
    public final int kind;

    public LogLoadedRunnable(DetailedProjectsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!activity.isDemoProject) {
            activity.cloudSyncDone = true;
        }
        activity.dismissProcessingDialog();
        activity.enableTabButtons();
    }
}
