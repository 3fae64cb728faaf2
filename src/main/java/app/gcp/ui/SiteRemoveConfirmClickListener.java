/*
 * Confirms a site removal: a click asks the owning dialog's listener to delete local files, then
 * closes the dialog.
 */
package app.gcp.ui;

import android.content.DialogInterface;

/**
 * Answers the SiteRemoveConfirmDialog prompt with true.
 */
public class SiteRemoveConfirmClickListener implements DialogInterface.OnClickListener {
    public final SiteRemoveConfirmDialog owner;

    public SiteRemoveConfirmClickListener(SiteRemoveConfirmDialog owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener is read at click time, so it must be set before the click; a null listener
        // throws.
        SiteRemoveConfirmDialog.RemoveConfirmListener callbacks = owner.listener;

        callbacks.deleteLocalFiles(true);

        dialog.dismiss();
    }
}
