package util;

import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Small view helpers shared by the status panels.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Appends the formatted value and the unit, separated by one space, to sb and returns the
     * text, e.g. "0.012 m".
     */
    public static String formatWithUnit(DecimalFormat format, double value, StringBuilder sb, String unit) {
        return sb.append(format.format(value)).append(' ').append(unit).toString();
    }

    /** Colors textView with the color resource, resolved through host's context and theme. */
    public static void setTextColor(View host, int colorRes, TextView textView) {
        textView.setTextColor(host.getContext().getColor(colorRes));
    }
}
