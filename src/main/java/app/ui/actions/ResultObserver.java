/*
 * Observes CreditsBalanceDialogData values and, on each change, runs a ListUpdater with the dialog
 * and the data on the activity's UI thread. A non-null value of any other type fails the cast.
 */
package app.ui.actions;

import androidx.lifecycle.Observer;

import app.uploaddialog.CreditsBalanceDialogData;
import app.lists.ListUpdater;
public final class ResultObserver implements Observer {

    public final UploadDialog screen;

    public ResultObserver(UploadDialog screen) {
        this.screen = screen;
    }

    @Override
    public final void onChanged(Object value) {
        UploadDialog dialog = screen;
        CreditsBalanceDialogData data = ((CreditsBalanceDialogData) value);
        dialog.activity.runOnUiThread(new ListUpdater(dialog, data, 6));
    }
}
