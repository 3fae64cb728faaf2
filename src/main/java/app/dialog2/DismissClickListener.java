/*
 * Dialog button listener that only dismisses the clicked dialog; the ContextHolder argument is not
 * stored.
 */
package app.dialog2;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(ContextHolder dialogContext) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
