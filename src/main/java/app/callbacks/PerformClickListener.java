package app.callbacks;

import android.os.Handler;
import android.view.View;

import com.gardelio.activities.MainActivity;

/**
 * OnClickListener for the reset-minimap button.
 *
 * After a short highlight delay the button returns to full opacity and then
 * triggers a click on either the top-view or follow-camera button, depending
 * on {@code topViewSelected}.
 */
public class PerformClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public PerformClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.resetMiniMapLayout.setAlpha(0.6f);
        // The 100 ms delay keeps the dimmed state visible before the click is forwarded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.resetMiniMapLayout.setAlpha(1f);
                // topViewSelected true routes to the top-view button, and false to the follow-camera
                // button.
                if (activity.topViewSelected) {
                    activity.topViewLayout.performClick();
                } else {
                    activity.followCameraLayout.performClick();
                }
            }
        }, 100);
    }
}
