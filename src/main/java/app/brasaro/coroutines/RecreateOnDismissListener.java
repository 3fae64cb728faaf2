/*
 * When a dialog is dismissed, updates the view model's metadata, posts NONE to uiState and
 * recreates the activity. The view model survives recreate, so the new activity instance observes
 * the NONE value left in uiState.
 */
package app.brasaro.coroutines;

import android.content.DialogInterface;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

public final class RecreateOnDismissListener implements DialogInterface.OnDismissListener {
    public final BrasaRoActivity activity;

    public RecreateOnDismissListener(BrasaRoActivity brasaRoActivity) {
        this.activity = brasaRoActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        BrasaRoActivity brasaRoActivity = this.activity;
        brasaRoActivity.getViewModel().updateMetadata();
        brasaRoActivity.getViewModel().uiState.postValue(BrasaRoViewModel.ViewState.NONE);
        brasaRoActivity.recreate();
    }
}
