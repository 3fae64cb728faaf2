/*
 * Close-button listener for OffsetInfoDialog: hands the tapped button and 0.4f to
 * EventFactory.fadeButton. 300 ms later, OffsetDismissRunnable restores that button and dismisses
 * the stored dialog.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.actions.EventFactory;

public class OffsetDismissListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public OffsetDismissListener(OffsetInfoDialog offsetInfoDialog, AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        EventFactory.fadeButton(this.dialog, index, 0.4f).postDelayed(new OffsetDismissRunnable(this, index), 300L);
    }
}
