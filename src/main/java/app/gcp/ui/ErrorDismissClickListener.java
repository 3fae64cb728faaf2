/*
 * Handles a click on one of two dialogs, chosen by the code given at construction. Code 0 treats
 * the target as a GcpSelectionDialog: it sends an analytics event, passes null to its callback and
 * dismisses it. Any other code treats the target as a ConnectionErrorDialog. It dismisses the
 * clicked dialog and resets the connection manager for certain failure types.
 */
package app.gcp.ui;

import android.content.DialogInterface;

import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.UserAction;
import app.dialog.ConnectionErrorDialog;
import app.gnss2.ConnectionManager;

public final class ErrorDismissClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int code;

    public ErrorDismissClickListener(Object obj,int i){
        this.code = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.code) {
            case 0: {
                GcpSelectionDialog selectionDialog = (GcpSelectionDialog) this.target;
                new MixpanelEvents().sendUiEvent(UserAction.REMOVE_MARK_COLLECTION, AppScreen.PROJECT_3D_VIEW, selectionDialog.getContext());
                // The selection callback receives null instead of a name.
                selectionDialog.callback.onNameChosen(null);
                selectionDialog.dismiss();
                break;
            }
            default: {
                ConnectionErrorDialog errorDialog = (ConnectionErrorDialog) this.target;
                dialogInterface.dismiss();
                // Only these four failure types reset the ConnectionManager; any other type just
                // closes the dialog.
                switch (errorDialog.failureType) {
                    case UNAUTHORIZED_VIDOC: 
                    case NO_BLUETOOTH_DEVICE: 
                    case NO_GGA: 
                    case NO_BATTERY: {
                        ConnectionManager.instance.reset();
                    }
                }

            }
        }
    }
}
