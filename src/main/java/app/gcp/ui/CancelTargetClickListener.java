package app.gcp.ui;

import android.content.DialogInterface;

import app.callbacks.SiteResultCallback;

public class CancelTargetClickListener implements DialogInterface.OnClickListener {

    public final ListenerHolder2 listener;

    public CancelTargetClickListener(ListenerHolder2 listener){
        this.listener = listener;
    }

    /**
     * Reports false to the holder's listener, which must be a SiteResultCallback or the cast
     * throws.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((SiteResultCallback) this.listener.listener).onResult(false);
    }

}
