/*
 * Dims the clicked button to 40% opacity, then runs a TaskRunnable after a delay. The code chosen
 * at construction fixes the target type, the TaskRunnable code and the delay. Code 0 expects a
 * DeleteAccountHelper and waits 200 ms with TaskRunnable code 4. Any other code expects a
 * DialogContext and waits 300 ms with code 5.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import app.dialog.DialogContext;
import app.misc.TaskRunnable;

public final class FadeDismissClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final AlertDialog dialog;
    public final int code;

    public FadeDismissClickListener(Object obj,AlertDialog alertDialog,int i){
        this.code = i;
        this.target = obj;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The target is cast without a check, so a target that does not match the code fails with
        // a ClassCastException on click.
        switch (this.code) {
            case 0: {
                DeleteAccountHelper helper = (DeleteAccountHelper) this.target;
                AlertDialog alertDialog = this.dialog;
                alertDialog.getButton(i).setAlpha(0.4f);
                new Handler().postDelayed(new TaskRunnable(helper, dialogInterface, 4), 200L);
                break;
            }
            default: {
                DialogContext dialogContext = (DialogContext) this.target;
                AlertDialog alertDialog = this.dialog;
                alertDialog.getButton(i).setAlpha(0.4f);
                new Handler().postDelayed(new TaskRunnable(dialogContext, dialogInterface, 5), 300L);
            }
        }
    }
}
