/*
 * Forwards a click to the activity's followCameraLayout, so whatever click listener that view has
 * runs as if it had been tapped.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.activities.MainActivity;

public class ForwardClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ForwardClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.followCameraLayout.performClick();
    }
}
