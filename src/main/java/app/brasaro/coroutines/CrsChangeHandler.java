/*
 * When a name is chosen in the GCP selection dialog, launches a GcpMarkSelectedLoader with that
 * name in the view model's scope on the IO dispatcher. launch returns at once, so the loader's
 * file work runs off the calling thread and is cancelled together with the view model scope.
 */
package app.brasaro.coroutines;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import app.gcp.ui.GcpSelectionDialog;
import androidx.lifecycle.ViewModelKt;
public final class CrsChangeHandler implements GcpSelectionDialog.GcpNameCallback {
    public final BrasaRoActivity activity;

    public CrsChangeHandler(BrasaRoActivity brasaRoActivity) {
        this.activity = brasaRoActivity;
    }

    @Override
    public void onNameChosen(String name) {
        BrasaRoViewModel viewModel = this.activity.getViewModel();
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new GcpMarkSelectedLoader(viewModel, name, null));
    }
}
