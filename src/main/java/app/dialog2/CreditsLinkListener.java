/*
 * Positive-button listener of CreditsDialog: dismisses the alert, then either opens the credits
 * page in a browser or asks the dialog's callback to upload anyway. openLink wins, so the callback
 * path is reached only when openLink is false.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;


public final class CreditsLinkListener implements DialogInterface.OnClickListener {
    public final boolean notifyCallback;
    public final boolean openLink;
    public final CreditsDialog others;
    public final String url;

    public CreditsLinkListener(CreditsDialog credits, boolean openLink, String str, boolean notifyCallback) {
        this.others = credits;
        this.openLink = openLink;
        this.url = str;
        this.notifyCallback = notifyCallback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        CreditsDialog credits = this.others;
        boolean z = this.openLink;
        String str = this.url;
        boolean z2 = this.notifyCallback;
        // Dismissal comes first on every path, before any activity is started.
        credits.dialog.dismiss();
        if (z) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://" + str));
            credits.context.startActivity(intent);
            return;
        }
        CreditsDialog.CreditsCallback creditsCallback = credits.listener;
        // Needs both a registered callback and notifyCallback.
        if (creditsCallback != null && z2) {
            creditsCallback.uploadAnyway();
        }
    }
}
