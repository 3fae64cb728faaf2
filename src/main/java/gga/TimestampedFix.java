/*
 * Holds a time of day as hour, minute and fractional seconds. It also keeps a date-time formatter
 * that each instance builds for the JVM's default locale.
 */
package gga;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimestampedFix {

    public final int hour;
    public final int minute;
    public final double seconds;

    public final SimpleDateFormat timestampFormat;

    public TimestampedFix(int hour, int minute, double seconds) {
        this.hour = hour;
        this.minute = minute;
        this.seconds = seconds;

        timestampFormat = new SimpleDateFormat("y-M-d HH:mm:ss.SSS", Locale.getDefault());

    }
}
