package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;

// Written for DetailedProjectsActivity, its only caller; the class it stood for is not in the tree.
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
