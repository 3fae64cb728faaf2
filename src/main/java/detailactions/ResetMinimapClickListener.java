package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;

/** Resets the minimap's view; the reset runs on the minimap's render thread, as on the newer screen. */
public final class ResetMinimapClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public ResetMinimapClickListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetMinimapLayout.setEnabled(true);
        activity.resetMinimapLayout.setAlpha(1f);
        activity.minimap.queueEvent(activity.minimap::resetManipulation);
    }
}
