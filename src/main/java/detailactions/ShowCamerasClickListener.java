/*
 * Click listener that flips the stored show-cameras-in-minimap preference on each click and
 * repaints the button's background to match.
 */
package detailactions;

import android.view.View;

import com.gardelio.R;

import app.prefs.AppPreferences;
import com.gardelio.activities.DetailedProjectsActivity;

/** Turns the cameras in the minimap on or off; the button's background shows the stored choice. */
public final class ShowCamerasClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public ShowCamerasClickListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The stored flag is read and negated, so a stored false becomes true, is written back and
        // then shows as the blue circle.
        boolean show = !AppPreferences.INSTANCE.getBoolean(AppPreferences.showCamerasInMinimapState, activity);
        AppPreferences.INSTANCE.putBoolean(AppPreferences.showCamerasInMinimapState, show, activity);
        activity.showCamerasLayout.setBackgroundResource(show ? R.drawable.blue_circle : R.drawable.circle_background);
    }
}
