/*
 * Dialog click listener whose action and the meaning of target are fixed by the integer type given
 * at construction. Type 0 treats target as a CreditsDialog. Any other type treats target as a
 * SelectionSummary and recreates its context.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;


public final class CreditsButtonListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public CreditsButtonListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                // Dismisses first. The callback runs only when set.
                CreditsDialog creditsDialog = (CreditsDialog) this.target;
                creditsDialog.dialog.dismiss();
                CreditsDialog.CreditsCallback creditsCallback = creditsDialog.listener;
                if (creditsCallback != null) {
                    creditsCallback.uploadAnyway();
                    return;
                }
                return;
            // Requires SelectionSummary.context to be an Activity; any other Context makes the
            // cast throw ClassCastException.
            default:
                ((Activity) ((SelectionSummary) this.target).context).recreate();
                return;
        }
    }
}
