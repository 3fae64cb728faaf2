/*
 * Dismisses a dialog when run; the click listeners here post it through a Handler after a 200 or
 * 300 ms delay.
 */
package app.gcp.ui;

import android.content.DialogInterface;

public final class DismissRunnable implements Runnable {
    public final DialogInterface dialog;
    public final int code;

    public DismissRunnable(DialogInterface dialogInterface,int i){
        this.code = i;
        this.dialog = dialogInterface;
    }

    @Override
    public final void run() {
        // Code 0 and every other code both dismiss, so the codes callers pass (6, 7, 8, 11) all
        // give the same result.
        switch (this.code) {
            case 0: {
                this.dialog.dismiss();
                break;
            }
            default: {
                this.dialog.dismiss();
            }
        }
    }
}
