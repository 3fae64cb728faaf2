/*
 * Cancel-button listener for LicenseRequiredDialog: hands the tapped button and 0.4f to
 * EventFactory.fadeButton, then posts FadeOutDismissRunnable 300 ms later on what that returns.
 * The runnable resets the button's alpha and dismisses the dialog.
 */
package app.dialog2;

import android.content.DialogInterface;

import app.actions.EventFactory;

public final class FadeDismissClickListener implements DialogInterface.OnClickListener {
    public final LicenseRequiredDialog dialogHolder;

    public FadeDismissClickListener(LicenseRequiredDialog dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        LicenseRequiredDialog dialogHolder = this.dialogHolder;
        EventFactory.fadeButton(dialogHolder.dialog, i, 0.4f).postDelayed(new FadeOutDismissRunnable(dialogHolder, i), 300L);
    }
}
