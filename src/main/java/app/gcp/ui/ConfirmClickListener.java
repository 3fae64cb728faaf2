/*
 * Positive handler for a ListenerHolder; it answers only through the holder's listener and does
 * not dismiss the dialog itself.
 */
package app.gcp.ui;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final ListenerHolder listener;

    public ConfirmClickListener(ListenerHolder listener){
        this.listener = listener;
    }

    /**
     * Reports true to the holder's listener.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.listener.listener.onComplete(true);
    }

}
