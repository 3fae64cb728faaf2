package basedialogs;

import android.view.View;

/**
 * Holds a dialog's action button and the click it performs. ClickDispatcher (default kind) dims
 * the button and defers the click through handlers.DelayedClickRunnable.
 */
public class RtkDialogHolder {
    public final View actionButton;
    public final View.OnClickListener action;

    public RtkDialogHolder(View actionButton, View.OnClickListener action) {
        this.actionButton = actionButton;
        this.action = action;
    }
}
