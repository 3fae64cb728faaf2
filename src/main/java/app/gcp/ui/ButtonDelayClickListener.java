/*
 * Handles a tap on the rename dialog's negative button. The tap dims the button and schedules one
 * delayed task that closes the dialog and reports false to the RenameProjectDialog's listener,
 * which the constructor's owner supplies.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.actions.EventFactory;

/**
 * Negative button of RenameProjectDialog. The button fades, and 300 ms later the keyboard is
 * hidden, the dialog closes and the listener gets false.
 */
public final class ButtonDelayClickListener implements DialogInterface.OnClickListener {
    public final RenameProjectDialog owner;
    public final AlertDialog dialog;
    public final View rootView;

    public ButtonDelayClickListener(RenameProjectDialog owner, AlertDialog dialog, View rootView) {
        this.owner = owner;
        this.dialog = dialog;
        this.rootView = rootView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The rest runs 300 ms later on the view that EventFactory.fadeButton returns, so the user
        // first sees the dimmed button.
        EventFactory.fadeButton(dialog, which, 0.4f).postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            // The alpha is restored before dismiss, so the button is not left dimmed if the dialog
            // is shown again.
            dialog.getButton(which).setAlpha(1.0f);
            dialog.dismiss();
            // Without a listener, the tap only closes the dialog.
            if (owner.listener != null) {
                owner.listener.onResult(false);
            }
        }, 300L);
    }
}
