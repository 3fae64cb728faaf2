package app.gcp.ui;

import android.content.DialogInterface;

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
        SiteRemoveConfirmDialog.RemoveConfirmListener callbacks = owner.listener;

        callbacks.deleteLocalFiles(true);

        dialog.dismiss();
    }
}
