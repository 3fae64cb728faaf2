/*
 * Each click flips the minimap between its extended and normal layout, passing the new state and
 * the current screen orientation so the activity can lay it out for both.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.activities.MainActivity;

public class OrientationToggleListener2 implements View.OnClickListener {
    public final MainActivity activity;

    public OrientationToggleListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.miniMapExtended = !activity.miniMapExtended;
        activity.applyMiniMapLayout(activity.miniMapExtended,
                activity.getResources().getConfiguration().orientation);
    }
}
