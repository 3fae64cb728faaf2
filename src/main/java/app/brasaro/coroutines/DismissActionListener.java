package app.brasaro.coroutines;

import android.content.DialogInterface;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import app.ui.actions.UploadDialog;
import uploadscreen.UploadViewModel;

/**
 * Kind 0 resets the activity's uiState to NONE. Any other kind treats target as an UploadDialog
 * and reloads the output CRS of its upload state.
 */
public final class DismissActionListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissActionListener(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                BrasaRoActivity brasaRoActivity = (BrasaRoActivity) this.target;
                brasaRoActivity.getViewModel().uiState.postValue(BrasaRoViewModel.ViewState.NONE);
                return;
            }
            default: {
                UploadViewModel viewModel = ((UploadDialog) this.target).viewModel;
                // The output CRS is reread from the saved settings (datasetStore) before the notify
                // call, so listeners see the new value.
                viewModel.uploadState.crsTabData.outputCrs = viewModel.datasetStore.loadRtkOutputCrs(viewModel.getApplication(), viewModel.uploadRequest);
                viewModel.notifyStateChanged();
                return;
            }
        }
    }
}
