/*
 * Handles a dialog button click in one of three ways, chosen by the kind given to the constructor,
 * and casts target to match that kind. Kind 0 dismisses the dialog and posts NONE to the uiState
 * of the activity's view model. Kind 1 dismisses the AlertDialog held as target. Any other kind
 * treats target as a DialogHolder.
 */
package app.brasaro.coroutines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import app.dialog2.DialogHolder;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                BrasaRoActivity brasaRoActivity = (BrasaRoActivity) this.target;
                dialog.dismiss();
                brasaRoActivity.getViewModel().uiState.postValue(BrasaRoViewModel.ViewState.NONE);
                return;
            }
            case 1:
                ((AlertDialog) this.target).dismiss();
                return;
            default: {
                // Dim the pressed button, then dismiss the dialog shortly after.
                ((DialogHolder) this.target).dialog.getButton(which).setAlpha(0.4F);
                Handler handler = new Handler();
                // postDelayed runs the dismiss 200 ms later on the thread that created this
                // Handler, so the dimmed button stays on screen until then.
                handler.postDelayed(dialog::dismiss, 200L);
                return;
            }
        }
    }
}
