package logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared device-session values: the in-memory log lines of the GNSS and peripheral code and the
 * fixed sizes, timeouts, offsets and accuracy limits that code reads.
 */
public final class LogBuffer {

    /** The log lines kept in memory; the three names are one list. */
    public static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> messages = lines;
    public static final List<String> entries = lines;

    /** Size in bytes of one read from the correction stream. */
    public static final int bufferSize = 1024;

    /** Connect timeout of the correction service connection, in milliseconds. */
    public static final int connectTimeout = 10000;

    /** Timeout handed to a peripheral write, in milliseconds. */
    public static final int TIMEOUT = 5000;

    /** Pause after each firmware chunk written to the device, in milliseconds. */
    public static final long delayMillis = 50L;

    /** Height of the device base above the point, in centimetres. */
    public static final double baseOffset = 10.0;

    /** Offset between the laser and the device base, in centimetres. */
    public static final double laserOffset = 5.0;

    /** Largest accuracies, in metres, of a sample that counts as valid while averaging. */
    public static final double maxVerticalAccuracy = 0.1;
    public static final double maxHorizontalAccuracy = 0.05;

    private LogBuffer() {
    }
}
