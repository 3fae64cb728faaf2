/*
 * Writes a millisecond duration in compact unit form and appends it to a builder the caller
 * supplies. For example, 90061001 becomes 1d1h1m1s1ms.
 */
package app.location;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DurationFormatter
{
    public static void appendDuration(long diff, StringBuilder builder)
    {
        // Zero needs an explicit unit because every unit below is skipped when its count is zero,
        // which would otherwise append nothing.
        if (diff == 0L)
        {
            builder.append("0s");
            return;
        }
        builder.ensureCapacity(builder.length() + 27);
        long l1;
        boolean flag = false;
        long l;
        if (diff < 0L)
        {
            builder.append("-");
            // Negating Long.MIN_VALUE overflows back to itself, so its magnitude is clamped to
            // Long.MAX_VALUE and flagged for correction after the day step.
            if (diff != 0x8000000000000000L)
            {
                l = -diff;
            } else
            {
                l = 0x7fffffffffffffffL;
                flag = true;
            }
        } else
        {
            l = diff;
        }
        if (l >= 86400000L)
        {
            l1 = l / 86400000L;
            builder.append(l1);
            builder.append("d");
            l %= 86400000L;
        }
        // Long.MIN_VALUE's magnitude is one more than Long.MAX_VALUE, so its remainder after whole days is one more too
        if (flag)
            l = 25975808L;
        // Each step prints only a nonzero count and leaves the remainder for the smaller units.
        // For example, 3600500 gives 1h500ms, and -1000 gives -1s.
        if (l >= 3600000L)
        {
            l1 = l / 3600000L;
            builder.append(l1);
            builder.append("h");
            l %= 3600000L;
        }
        if (l >= 60000L)
        {
            l1 = l / 60000L;
            builder.append(l1);
            builder.append("m");
            l %= 60000L;
        }
        if (l >= 1000L)
        {
            l1 = l / 1000L;
            builder.append(l1);
            builder.append("s");
            l %= 1000L;
        }
        if (l > 0L)
        {
            builder.append(l);
            builder.append("ms");
        }
    }

    static
    {
        new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);
        new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);
    }

    public static final StringBuilder scratchBuilder = new StringBuilder(33);
}
