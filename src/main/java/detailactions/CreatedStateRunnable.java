package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;

/** The look of a project created in the cloud but not processed: the upload icons, no progress. */
public final class CreatedStateRunnable implements Runnable {
    public final DetailedProjectsActivity activity;

    public CreatedStateRunnable(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resetTabViews();
        activity.captureProgressBar.setVisibility(View.INVISIBLE);
    }
}
