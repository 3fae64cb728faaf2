package detailactions;

import com.gardelio.activities.DetailedProjectsActivity;

/** Once the first setup has run, the tabs can be used. */
public final class DelayedStartRunnable implements Runnable {
    public final DetailedProjectsActivity activity;

    public DelayedStartRunnable(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.enableTabButtons();
    }
}
