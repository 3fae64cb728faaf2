/*
 * Dims the clicked button to 40% opacity, then after 300 ms runs a BackgroundTask built from the
 * dialog and code 2 on the looper of the thread that handled the click.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import app.task.BackgroundTask;

public final class FadeDelayedDismissListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public FadeDelayedDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.dialog.getButton(i).setAlpha(0.4f);
        new Handler().postDelayed(new BackgroundTask(dialogInterface, 2), 300L);
    }
}
