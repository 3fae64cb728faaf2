/*
 * Runnable that passes a value, its index and the total to MainActivity's blur indicator, together
 * with the status the AR controller kept for the previous frame.
 */
package app.callbacks;

import com.gardelio.activities.MainActivity;

public final class MainActivityChartUpdate implements Runnable {

    public final MainActivity activity;
    /**
     * value, index and total are fixed at construction and reach updateProgress unchanged.
     */
    public final float value;
    public final int index;
    public final int total;

    public MainActivityChartUpdate(
            final MainActivity activity ,
            final float value ,
            final int index ,
            final int total
    ) {
        super();
        this.activity = activity;
        this.value = value;
        this.index = index;
        this.total = total;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        float value = this.value;
        int index = this.index;
        int total = this.total;
        // The RTK status of the last frame is read when the task runs, not when it was created.
        activity.blurIndicator.updateProgress(value, index, total, activity.arController.activeData.viDocStatusOnPreviousFrame);
    }
}
