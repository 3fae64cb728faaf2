package app.actions;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;

import analytics.MixpanelEvents;

/**
 * Starts the property objects of analytics events, and dims a dialog button while its click is
 * being handled.
 */
public final class EventFactory {

    private EventFactory() {
    }

    /** A new, empty property object for one event of the given analytics session. */
    public static JSONObject createEvent(MixpanelEvents events) {
        return new JSONObject();
    }

    public static JSONObject create(MixpanelEvents events) {
        return createEvent(events);
    }

    public static JSONObject buildProperties(MixpanelEvents events) {
        return createEvent(events);
    }

    /**
     * Sets the alpha of the dialog's button for {@code which} and returns that button, so the
     * caller can post the follow-up work on it.
     */
    public static View getButtonView(AlertDialog dialog, int which, float alpha) {
        View button = dialog.getButton(which);
        button.setAlpha(alpha);
        return button;
    }

    public static View dimButton(AlertDialog dialog, int which, float alpha) {
        return getButtonView(dialog, which, alpha);
    }

    public static View fadeButton(AlertDialog dialog, int which, float alpha) {
        return getButtonView(dialog, which, alpha);
    }
}
