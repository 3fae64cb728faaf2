package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import app.gcp.ui.GcpSelectionDialog;
import util.ViewModelScopes;

public final class CrsChangeHandler implements GcpSelectionDialog.GcpNameCallback {
    public final BrasaRoActivity activity;

    public CrsChangeHandler(BrasaRoActivity brasaRoActivity) {
        this.activity = brasaRoActivity;
    }

    @Override
    public void onNameChosen(String name) {
        BrasaRoViewModel viewModel = this.activity.getViewModel();
        // Runs the mark selection in the view model's scope, with the chosen name, so it is tied
        // to the view model and not the activity.
        aj.j_2.k(ViewModelScopes.of(viewModel), ri.m0_2.b, null, new GcpMarkSelectedLoader(viewModel, name, null), 2, null);
    }
}
