/*
 * Switches the main activity's screen between the eye layout and the minimap in a single run.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.activities.MainActivity;

/**
 * Swaps the eye layout with the mini-map views depending on {@link #visible}.
 */
public final class ViewVisibilityRunnable implements Runnable {

    public final MainActivity activity;

    public final boolean visible;

    public ViewVisibilityRunnable(MainActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void run() {
        // INVISIBLE rather than GONE keeps the hidden views' space, so the surrounding layout does
        // not move when the two swap.
        if (visible) {
            activity.eyeLayout.setVisibility(View.INVISIBLE);
            activity.miniMapContainer.setVisibility(View.VISIBLE);
            activity.miniMap.setVisibility(View.VISIBLE);
        } else {
            activity.eyeLayout.setVisibility(View.VISIBLE);
            activity.miniMapContainer.setVisibility(View.INVISIBLE);
            activity.miniMap.setVisibility(View.INVISIBLE);
        }
    }
}
