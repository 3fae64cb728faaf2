/*
 * Click listener that, on any click, asks the activity to show its captured tab. The clicked view
 * itself is not used.
 */
package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;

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
