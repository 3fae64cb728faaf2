/*
 * toPixels converts a value in a TypedValue unit using the activity's display metrics; for
 * example, 16 dp at density 2 gives 32 px. scaledDifference gives (minuend −
 * component·scale)·factor, so (10 − 2·3)·0.5 gives 2.
 */
package app.math;

import android.util.TypedValue;

import app.geometry.FloatVector3;
import com.gardelio.activities.MainActivity;

public final class DimensionUtils {
    public static float toPixels(MainActivity mainActivity, int unit, float value) {
        return TypedValue.applyDimension(unit, value, mainActivity.getResources().getDisplayMetrics());
    }

    public static float scaledDifference(FloatVector3 floatVector3, int index, float scale, float minuend, float factor) {
        return (minuend - (floatVector3.get(index) * scale)) * factor;
    }
}
