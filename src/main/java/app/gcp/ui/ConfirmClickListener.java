package app.gcp.ui;

import android.content.DialogInterface;

import app.callbacks.SiteResultCallback;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final ListenerHolder2 listener;

    public ConfirmClickListener(ListenerHolder2 listener){
        this.listener = listener;
    }

    /**
     * Reports true to the holder's listener, which must be a SiteResultCallback or the cast
     * throws.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((SiteResultCallback) this.listener.listener).onResult(true);
    }

}
