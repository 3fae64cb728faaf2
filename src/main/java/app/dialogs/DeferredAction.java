/*
 * Wraps a deferred failure report in a Runnable that carries a target, an integer code and a
 * message. For a GcpCollectionSheet target, the dialog type depends on network availability
 * checked when run executes, not when the object is built. The message and code go into the dialog
 * or into onUploadFailed unchanged.
 */
package app.dialogs;

import protobuf.NetworkUtils;

import android.content.Context;

import uploadscreen.UploadViewModel;
import app.dialog.JalneRaDialog;

/**
 * kind picks the action. 0 comes from the GcpCollectionSheet constructor and shows a
 * JalneRaDialog. 1 comes from the UploadViewModel constructor and calls onUploadFailed.
 * Note the two constructors take code and text in opposite order.
 */
public final class DeferredAction implements Runnable {
    public final int code;
    public final int kind;
    public final Object target;
    public final String text;

    public DeferredAction(UploadViewModel uploadViewModel, String str, int i) {
        this.kind = 1;
        this.target = uploadViewModel;
        this.text = str;
        this.code = i;
    }

    @Override
    public final void run() {
        // kind is fixed by the constructor that was used. Any value other than 0 takes the default
        // branch, which treats the target as an UploadViewModel.
        switch (this.kind) {
            case 0:
                GcpCollectionSheet gcpCollectionSheet = (GcpCollectionSheet) this.target;
                int i = this.code;
                String str = this.text;
                Context context = gcpCollectionSheet.context;
                // Connectivity is tested at run time. Offline gives NO_INTERNET_CONNECTION;
                // otherwise the failure is reported as API_FAILURE.
                boolean booleanValue = NetworkUtils.isNetworkAvailable(context);
                JalneRaDialog.FailureType failureType = JalneRaDialog.FailureType.API_FAILURE;
                if (!booleanValue) {
                    failureType = JalneRaDialog.FailureType.NO_INTERNET_CONNECTION;
                }
                final JalneRaDialog jalneRaDialog = new JalneRaDialog(context, failureType, i, str);
                // Neither a touch outside the dialog nor the back key closes it.
                jalneRaDialog.setCanceledOnTouchOutside(false);
                jalneRaDialog.setCancelable(false);
                jalneRaDialog.show();

                return;
            default:
                ((UploadViewModel) this.target).onUploadFailed(this.text, this.code);
                return;
        }
    }

    public DeferredAction(GcpCollectionSheet gcpCollectionSheet, int i, String str) {
        this.kind = 0;
        this.target = gcpCollectionSheet;
        this.code = i;
        this.text = str;
    }
}
