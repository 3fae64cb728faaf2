/*
 * Close-button listener for SaveErrorDialog: sets the tapped button to 0.4 alpha, then dismisses
 * 200 ms later through a Handler on the clicking thread's Looper. The alpha is not reset.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.os.Handler;

public final class SaveErrorDismissListener implements DialogInterface.OnClickListener {
    public final SaveErrorDialog dialogHolder;

    public SaveErrorDismissListener(SaveErrorDialog dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, final int i) {
        dialogHolder.dialog.getButton(i).setAlpha(0.4f);
        new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                dialogInterface.dismiss();
            }
        }, 200L);
    }
}
