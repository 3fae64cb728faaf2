/*
 * Click listener that hands any click on the header icon to the activity's back handling, so it
 * behaves like the back button.
 */
package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;

/** The header icon leaves the screen. */
public final class HeaderIconClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public HeaderIconClickListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
