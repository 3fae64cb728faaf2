/*
 * Handles the negative button of a site-removal confirmation by calling deleteLocalFiles(false) on
 * the owner's listener, then closing the dialog.
 */
package app.gcp.ui;

import android.content.DialogInterface;

/**
 * Answers the SiteRemoveConfirmDialog prompt with false.
 */
public class DeclineClickListener implements DialogInterface.OnClickListener {
    public final SiteRemoveConfirmDialog owner;

    public DeclineClickListener(SiteRemoveConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener is read from the owner at click time, so it must be set before the button
        // is pressed; the dialog is dismissed only after the callback returns.
        SiteRemoveConfirmDialog.RemoveConfirmListener callbacks = owner.listener;

        callbacks.deleteLocalFiles(false);

        dialog.dismiss();
    }
}
