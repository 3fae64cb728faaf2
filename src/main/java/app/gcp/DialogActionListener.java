package app.gcp;

import android.content.DialogInterface;

import app.actions.EventFactory;
import app.callbacks.CaptureTask;
import app.dialog2.LicenseRequiredDialog;

/**
 * Dialog button listener selected by kind. Kind 1 is the learn-more button of a
 * LicenseRequiredDialog: the button is dimmed to 0.4 alpha, and after 300 ms CaptureTask kind 2
 * opens the page and dismisses the dialog.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogActionListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Kind 1 is the only kind in use.
        LicenseRequiredDialog dialogHolder = (LicenseRequiredDialog) target;
        EventFactory.fadeButton(dialogHolder.dialog, which, 0.4f).postDelayed(new CaptureTask(dialogHolder, dialogInterface, 2), 300L);
    }
}
