/*
 * Handles the positive button of the duration dialog. It parses the typed text as an integer,
 * reports true with that value to the owner's callback, then dismisses the dialog.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public final class DurationConfirmListener implements DialogInterface.OnClickListener {
    public final DialogConfig owner;
    public final AlertDialog dialog;
    public final EditText input;

    public DurationConfirmListener(DialogConfig owner, EditText editText, AlertDialog alertDialog) {
        this.owner = owner;
        this.input = editText;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogConfig owner = this.owner;
        EditText editText = this.input;
        AlertDialog alertDialog = this.dialog;
        DialogConfig.DialogCallback dialogCallback = owner.callback;
        // Throws NumberFormatException on empty or non-integer text.
        int parseInt = Integer.parseInt(editText.getText().toString());
        // The callback fires before the dialog is dismissed. If parsing throws, neither happens.
        // The value is not range-checked here.
        dialogCallback.onResult(true, parseInt);
        alertDialog.dismiss();
    }
}
