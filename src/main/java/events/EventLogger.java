package events;

import android.os.Bundle;

/**
 * Receives analytics events by name, with their parameters.
 */
public interface EventLogger {
    void logEvent(String tag, Bundle bundle);
}
