/*
 * Sends LiveData values to a dialog chosen by kind. With kind 0, a SavingProjectOutputParameters
 * goes to a ProgressDialog. Any other kind sends a LicenseAdapter to an UploadDialog through a
 * UiActionTask run on its activity's UI thread.
 */
package app.dialog3;

import android.app.Dialog;

import androidx.lifecycle.Observer;

import app.gcp3.LicenseAdapter;
import app.saving.SavingProjectOutputParameters;
import app.ui.actions.UploadDialog;
import app.ui.tasks.UiActionTask;

public final class ForwardingObserver implements Observer {
    public final int kind;
    public final Object target;

    /**
     * dlg must match kind: a ProgressDialog for 0 and an UploadDialog otherwise, or onChanged
     * throws ClassCastException.
     */
    public ForwardingObserver(Dialog dlg, int kind) {
        this.kind = kind;
        this.target = dlg;
    }

    @Override
    public final void onChanged(Object obj) {
        switch(kind) {
            case 0:
                ((ProgressDialog)target).updateProgress((SavingProjectOutputParameters) obj);
                break;
            default:
                UploadDialog tgt = ((UploadDialog)target);
                tgt.activity.runOnUiThread(new UiActionTask(tgt, (LicenseAdapter) obj, 3));
                break;
        }
    }
}
