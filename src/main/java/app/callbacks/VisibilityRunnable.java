/*
 * Applies a stored on or off state to the main activity's start button when run.
 */
package app.callbacks;

import com.gardelio.activities.MainActivity;

/**
 * Enables or disables the activity's action button depending on {@link #visible}.
 */
public final class VisibilityRunnable implements Runnable {

    public final MainActivity activity;

    public final boolean visible;

    public VisibilityRunnable(MainActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void run() {
        // The activity's enableView and disableView do the work, so this runnable only chooses
        // between them.
        if (visible) {
            activity.enableView(activity.startButton);
        } else {
            activity.disableView(activity.startButton);
        }
    }
}
