/*
 * Static helpers that turn numbers and status codes into display text: a file size placed into a
 * localized string resource, decimals in a fixed US pattern, thermal status names, and compact or
 * scientific numbers whose result passes through normalizeNegativeZero. The methods share no state
 * and each can be called on its own.
 */
package app.format;

import android.content.Context;
import android.icu.number.Notation;
import android.icu.number.NumberFormatter;
import android.icu.number.Precision;
import android.icu.text.CompactDecimalFormat;
import android.icu.text.DecimalFormat;
import android.icu.text.NumberFormat;
import android.os.Build;
import android.os.PowerManager;

import com.gardelio.R;

import java.util.Locale;

import util.CoordinateUtils;

public class Formats {
    public static String formatFileSize(Context context, long fileSize) {
        // The byte count becomes a size text through CoordinateUtils.toDisplaySize, which is then
        // substituted into the project_upload_file_size string resource.
        return context.getString(R.string.project_upload_file_size, CoordinateUtils.toDisplaySize(fileSize));
    }

    // Replaces each leading whitespace character with an underscore
    public static String padLeadingWhitespace(String s) {
        // Example: "  ab" strips to "ab", the length difference is 2, so the result is "__ab"; a
        // string with no leading whitespace comes back unchanged.
        String stripped = s.stripLeading();
        return "_".repeat(s.length() - stripped.length()) + stripped;
    }

    public static String normalizeNegativeZero(String s) {
        // Only the exact text "-0.000" is rewritten, which is how a tiny negative value rounded to
        // zero at three fraction digits appears.
        return s.equals("-0.000") ? "0.000" : s;
    }

    public static String formatDecimal(float value) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // Locale.US fixes the decimal separator to a dot whatever the device locale. Pattern
        // "#0.0#" has no grouping and keeps at least one integer and one fraction digit, and the
        // raised maximum allows up to six fraction digits, so 2f gives "2.0" and 1.5f gives "1.5".
        decimalFormat.applyPattern("#0.0#");
        decimalFormat.setMaximumFractionDigits(6);
        return decimalFormat.format(value);
    }

    public static String getThermalStatusText(int status, boolean showDescription) {
        return switch (status) {
            case PowerManager.THERMAL_STATUS_NONE ->
                    "THERMAL_STATUS_NONE" + (showDescription ? " - None" : "");
            case PowerManager.THERMAL_STATUS_LIGHT ->
                    "THERMAL_STATUS_LIGHT" + (showDescription ? " - Light, UX not impacted" : "");
            case PowerManager.THERMAL_STATUS_MODERATE ->
                    "THERMAL_STATUS_MODERATE" + (showDescription ? " - Moderate, UX not largely impacted" : "");
            case PowerManager.THERMAL_STATUS_SEVERE ->
                    "THERMAL_STATUS_SEVERE" + (showDescription ? " - Severe, UX largely impacted" : "");
            case PowerManager.THERMAL_STATUS_CRITICAL ->
                    "THERMAL_STATUS_CRITICAL" + (showDescription ? " - Critical, everything done to reduce powe" : "");
            case PowerManager.THERMAL_STATUS_EMERGENCY ->
                    "THERMAL_STATUS_EMERGENCY" + (showDescription ? " - Emergency, Device limited, key component shutdown" : "");
            case PowerManager.THERMAL_STATUS_SHUTDOWN ->
                    "THERMAL_STATUS_SHUTDOWN" + (showDescription ? " - Shutdown, Need shutdown immediately" : "");
            // Any status code outside the seven listed constants yields an empty string, with or
            // without the description.
            default -> "";
        };
    }

    public static String formatCompactNumber(double value) {
        // The threshold is strict, so 10000 still gets compact notation while 10000.5 or -20000
        // switch to scientific.
        boolean isLarge = Math.abs(value) > 10_000;

        String formatted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Use ICU NumberFormatter for Android 11+
            Notation notation = isLarge ? Notation.scientific() : Notation.compactShort();
            // The default locale is used, so separators and compact suffixes follow the user's
            // language.
            formatted = NumberFormatter.with()
                    .notation(notation)
                    .precision(Precision.minMaxSignificantDigits(1, 3))
                    .precision(Precision.minMaxFraction(3, 3))
                    .locale(Locale.getDefault())
                    .format(value)
                    .toString();
        } else {
            // Use CompactDecimalFormat for older Android versions
            CompactDecimalFormat formatter = CompactDecimalFormat.getInstance(
                    Locale.getDefault(),
                    CompactDecimalFormat.CompactStyle.SHORT
            );
            formatted = formatter.format(value);
        }

        return normalizeNegativeZero(formatted);
    }
}
