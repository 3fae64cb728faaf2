package detailactions;

import com.gardelio.activities.DetailedProjectsActivity;

/** A while after the screen comes back, the connection and cloud state are shown again. */
public final class ResumeCheckRunnable implements Runnable {
    public final DetailedProjectsActivity activity;

    public ResumeCheckRunnable(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.updateConnectionState();
        }
    }
}
