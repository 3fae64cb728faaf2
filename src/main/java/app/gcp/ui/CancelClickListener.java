/*
 * Cancel handler for a point-delete request: it submits false with a null result to the request's
 * callback, cast to ListenerAdapter, then dismisses the dialog.
 */
package app.gcp.ui;

import android.content.DialogInterface;

import app.core.ListenerAdapter;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final PointDeleteRequest callback;

    public CancelClickListener(PointDeleteRequest callback){
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((ListenerAdapter) this.callback.resultCallback).submitWithResult(false, null);
        dialogInterface.dismiss();
    }
}
