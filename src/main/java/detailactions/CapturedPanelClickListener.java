package detailactions;

import android.view.View;

import com.gardelio.activities.StateActionRunnable;
import com.gardelio.activities.DetailedProjectsActivity;

/** The captured panel acts on the project's cloud state; the action is posted, as StateActionRunnable is made for. */
public final class CapturedPanelClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public CapturedPanelClickListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.post(new StateActionRunnable(activity));
    }
}
