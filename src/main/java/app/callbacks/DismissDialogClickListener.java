/*
 * Dialog button listener that dismisses its dialog for any button; it holds no state, so the one
 * shared instance can serve every dialog.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogClickListener instance = new DismissDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
