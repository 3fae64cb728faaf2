/*
 * Handles a click on an AlertDialog button by fetching that button's view through
 * EventFactory.getButtonView with 0.4 and posting a DismissRunnable on it.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.actions.EventFactory;
import app.gcp.ui.DismissRunnable;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;
    public DialogDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        View buttonView = EventFactory.getButtonView(dialog, i, 0.4f);
        // The runnable gets the clicked dialog interface and 4, and runs on the button view's
        // queue 200 milliseconds after the click.
        buttonView.postDelayed(new DismissRunnable(dialogInterface, 4), 200);
    }
}
