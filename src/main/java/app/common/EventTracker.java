/*
 * Records the most recent tracked event by writing its enum name to the crashDetection string
 * preference; trackDefault overwrites it with an empty string, and each call replaces the previous
 * value.
 */
package app.common;

import android.content.Context;

import app.prefs.AppPreferences;

public class EventTracker {
    public enum TrackedEvent {
        CAPTURE_RECORDING,
        CAPTURE_SAVING,
        GCP_COLLECTION_CREATION,
        GCP_CREATION,
        GCP_RECORDING,
        GCP_SAVING,
        GCP_IMPORTING
    }

    public void trackEvent(Context context, TrackedEvent event) {
        AppPreferences.INSTANCE.setStringPref(AppPreferences.crashDetection, event.name(), context);
    }

    public void trackDefault(Context context) {
        AppPreferences.INSTANCE.setStringPref(AppPreferences.crashDetection, "", context);
    }
}
