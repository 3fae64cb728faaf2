package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;

// Written for DetailedProjectsActivity, its only caller; the class it stood for is not in the tree.
/** The captured tab shows the minimap of the capture. */
public final class CapturedTabClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public CapturedTabClickListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCapturedTab();
    }
}
