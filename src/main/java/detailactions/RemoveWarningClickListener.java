/*
 * Click listener that hides the activity's large-amount layout with GONE, so the layout stops
 * taking space as well as stops drawing.
 */
package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;

/** Hides the warning about a large number of images. */
public final class RemoveWarningClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public RemoveWarningClickListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.largeAmountLayout.setVisibility(View.GONE);
    }
}
