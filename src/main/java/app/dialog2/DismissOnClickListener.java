/*
 * Stateless listener that dismisses whichever dialog fired the click. Because it keeps no state,
 * the shared INSTANCE can serve any number of dialogs.
 */
package app.dialog2;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
