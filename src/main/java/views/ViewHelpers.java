package views;

import android.view.View;

/**
 * Small view helpers shared by screens.
 */
public final class ViewHelpers {
    private ViewHelpers() {
    }

    /** Sets whether the view can take focus, take focus by touch, and be used at all. */
    public static void setFocusState(View view, boolean focusable, boolean focusableInTouchMode, boolean enabled) {
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusableInTouchMode);
        view.setEnabled(enabled);
    }
}
