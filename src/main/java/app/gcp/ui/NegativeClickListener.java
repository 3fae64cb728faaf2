/*
 * Negative handler for a GcpDeleteRequest: it tells the host, cast to ExportCompletionCallback,
 * false and deletes nothing.
 */
package app.gcp.ui;

import android.content.DialogInterface;

import app.dialogs.ExportCompletionCallback;

public class NegativeClickListener implements DialogInterface.OnClickListener {
    public final GcpDeleteRequest request;

    public NegativeClickListener(GcpDeleteRequest request){
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((ExportCompletionCallback) this.request.host).onConfirmed(false);
    }
}
