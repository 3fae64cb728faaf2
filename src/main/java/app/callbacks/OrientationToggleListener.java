/*
 * Switches the minimap between its extended and normal layout on each click.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.activities.MainActivity;

public class OrientationToggleListener implements View.OnClickListener {
    public final MainActivity activity;

    public OrientationToggleListener(final MainActivity activity) {
        this.activity = activity;
    }

    //Check minimap in fullscreen / normal
    @Override
    public void onClick(final View v) {
        activity.miniMapExtended = !activity.miniMapExtended;
        activity.previousExtended = true;
        // The layout is reapplied with the new state and the current screen orientation.
        // previousExtended is set on every click, whichever way the state toggles.
        activity.applyMiniMapLayout(activity.miniMapExtended, activity.getResources().getConfiguration().orientation);
    }
}
