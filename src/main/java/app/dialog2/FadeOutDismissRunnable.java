/*
 * Delayed second half of FadeDismissClickListener. It sets the tapped button, identified by its
 * DialogInterface button constant which, back to full opacity, then dismisses the
 * LicenseRequiredDialog's alert.
 */
package app.dialog2;

public final class FadeOutDismissRunnable implements Runnable {
    public final LicenseRequiredDialog dialogHolder;
    public final int which;

    public FadeOutDismissRunnable(LicenseRequiredDialog dialogHolder, int i) {
        this.dialogHolder = dialogHolder;
        this.which = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LicenseRequiredDialog dialogHolder = this.dialogHolder;
        int i = this.which;
        dialogHolder.dialog.getButton(i).setAlpha(1.0f);
        dialogHolder.dialog.dismiss();
    }
}
