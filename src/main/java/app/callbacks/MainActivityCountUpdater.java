/*
 * Runnable that sets the captured image count on both MainActivity's blur indicator and its image
 * counter, so the two displays show the same number.
 */
package app.callbacks;

import com.gardelio.activities.MainActivity;

public final class MainActivityCountUpdater implements Runnable {

    public final MainActivity activity;
    public final int count;

    public MainActivityCountUpdater(final MainActivity activity, final int count) {
        super();
        this.activity = activity;
        this.count = count;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        int count = this.count;
        activity.blurIndicator.setImageCount(count);
        activity.imageCount.setCount(count);
    }
}
