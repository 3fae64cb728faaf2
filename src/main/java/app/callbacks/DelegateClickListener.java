/*
 * Forwards a click to the activity's topViewLayout, so whatever click listener that view has runs
 * as if it had been tapped.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.activities.MainActivity;

public class DelegateClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public DelegateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.topViewLayout.performClick();
    }
}
