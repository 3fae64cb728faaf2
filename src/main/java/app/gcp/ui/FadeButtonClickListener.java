/*
 * Dims the clicked button to 40% opacity and dismisses the dialog 300 ms later with a
 * DismissRunnable, whose code 8 takes its default dismiss path.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

public final class FadeButtonClickListener implements DialogInterface.OnClickListener {
    public final AlertDialog dialog;

    public FadeButtonClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.dialog.getButton(i).setAlpha(0.4f);
        new Handler().postDelayed(new DismissRunnable(dialogInterface, 8), 300L);
    }
}
