package app.gcp.ui;

import android.content.DialogInterface;

public class CancelTargetClickListener implements DialogInterface.OnClickListener {

    public final ListenerHolder2 listener;

    public CancelTargetClickListener(ListenerHolder2 listener){
        this.listener = listener;
    }

    /**
     * Reports false to the holder's listener.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.listener.listener.onComplete(false);
    }

}
