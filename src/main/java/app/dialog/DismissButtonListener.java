/*
 * Button handler that dims the clicked button, found by its index in the stored AlertDialog, to
 * 0.4 alpha and then dismisses that same dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DismissButtonListener implements DialogInterface.OnClickListener {

    public final AlertDialog dialog;

    public DismissButtonListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog alertDialog = this.dialog;
        alertDialog.getButton(i).setAlpha(0.4f);
        alertDialog.dismiss();
    }
}
