package detailactions;

import com.gardelio.activities.DetailedProjectsActivity;

/** Gives the minimap its laid-out size as the pivot of its camera. */
public final class MinimapLayoutRunnable implements Runnable {
    public final DetailedProjectsActivity activity;

    public MinimapLayoutRunnable(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.minimap.setPivot(activity.minimap.getWidth(), activity.minimap.getHeight());
    }
}
