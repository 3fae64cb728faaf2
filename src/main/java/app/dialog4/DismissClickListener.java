/*
 * Closes the clicked dialog 300 ms later by posting the dismiss through a Handler on the current
 * thread's looper.
 */
package app.dialog4;

import android.content.DialogInterface;
import android.os.Handler;

public class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 300L);
    }
}
