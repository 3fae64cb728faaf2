/*
 * Resets uiState to NONE when its dialog is dismissed. It reads the view model from the stored
 * activity on each call and posts the value instead of setting it directly.
 */
package app.brasaro.coroutines;

import android.content.DialogInterface;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

public final class ResetStateOnDismissH implements DialogInterface.OnDismissListener {
    public final BrasaRoActivity activity;

    public ResetStateOnDismissH(BrasaRoActivity brasaRoActivity) {
        this.activity = brasaRoActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        BrasaRoActivity brasaRoActivity = this.activity;
        brasaRoActivity.getViewModel().uiState.postValue(BrasaRoViewModel.ViewState.NONE);
    }
}
