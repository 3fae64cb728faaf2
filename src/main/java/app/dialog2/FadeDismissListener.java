/*
 * Fade-then-dismiss listener: passes the tapped button and 0.4f to EventFactory.fadeButton on the
 * stored AlertDialog, then dismisses the clicked dialog 300 ms later. The ContextOwner argument is
 * not stored.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.actions.EventFactory;

public class FadeDismissListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public FadeDismissListener(ContextOwner context, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventFactory.fadeButton(this.dialog, which, 0.4f).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 300L);
    }
}
