/*
 * OK button handler for MeasurementErrorDialog. It dims the clicked button of the inner
 * AlertDialog, looked up by the button index, and cancels the outer dialog, which
 * MeasurementErrorDialog.show never displays itself; the AlertDialog closes itself after a button
 * click.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.Objects;

public final class DialogCancelListener implements DialogInterface.OnClickListener {

    public final AlertDialog alertDialog;

    public final MeasurementErrorDialog dialog;

    public DialogCancelListener(MeasurementErrorDialog measurementErrorDialog, AlertDialog alertDialog) {
        this.dialog = measurementErrorDialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Dialog dialog = this.dialog;
        AlertDialog alertDialog = this.alertDialog;
        Objects.requireNonNull(dialog);
        alertDialog.getButton(i).setAlpha(0.4f);
        dialog.cancel();
    }
}
