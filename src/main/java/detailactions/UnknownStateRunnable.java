package detailactions;

import com.gardelio.activities.DetailedProjectsActivity;

/** The look of a project not in the cloud yet: the upload icons. */
public final class UnknownStateRunnable implements Runnable {
    public final DetailedProjectsActivity activity;

    public UnknownStateRunnable(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resetTabViews();
    }
}
