package app.gcp.ui;

import android.content.DialogInterface;

import app.actions.FileCleanupCallbacks;

/**
 * Answers the SiteRemoveConfirmDialog prompt with true.
 */
public class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    public final SiteRemoveConfirmDialog owner;

    public ConfirmClickListener2(SiteRemoveConfirmDialog owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires owner.listener to be a FileCleanupCallbacks; any other listener type
        // throws ClassCastException.
        FileCleanupCallbacks callbacks = (FileCleanupCallbacks) owner.listener;

        callbacks.deleteLocalFiles(true);

        dialog.dismiss();
    }
}
