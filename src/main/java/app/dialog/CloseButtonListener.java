package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Objects;

/**
 * Close handler for JalneRaDialog. The AlertDialog closes itself after a button click, so
 * cancel() here acts on the outer dialog.
 */
public final class CloseButtonListener implements DialogInterface.OnClickListener {

    public final AlertDialog alertDialog;

    public final JalneRaDialog dialog;

    public CloseButtonListener(JalneRaDialog jalneRaDialog, AlertDialog alertDialog) {
        this.dialog = jalneRaDialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        JalneRaDialog jalneRaDialog = this.dialog;
        AlertDialog alertDialog = this.alertDialog;
        Objects.requireNonNull(jalneRaDialog);
        // Dims the pressed button to 0.4 alpha before cancelling.
        alertDialog.getButton(i).setAlpha(0.4f);
        jalneRaDialog.cancel();
    }
}
