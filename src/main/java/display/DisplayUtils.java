package display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Display size and density helpers.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Metrics of the display area available to the app. */
    public static DisplayMetrics getMetrics(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    public static DisplayMetrics getDisplayMetrics(Display display) {
        return getMetrics(display);
    }

    /** Density-independent pixels to pixels for the context's display. */
    public static double dpToPx(double dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
