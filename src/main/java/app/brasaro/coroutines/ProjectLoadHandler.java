/*
 * Ignores the value it is given and posts getCanUpload to the view model's saveEvent, so each load
 * notification updates that flag. Because it uses postValue, the observers receive the value on
 * the main thread.
 */
package app.brasaro.coroutines;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ProjectLoadHandler extends Lambda implements Function1 {
    public final BrasaRoViewModel viewModel;

    public ProjectLoadHandler(BrasaRoViewModel brasaRoViewModel) {
        super(1);
        this.viewModel = brasaRoViewModel;
    }

    @Override
    public Object invoke(Object obj) {
        BrasaRoViewModel brasaRoViewModel = this.viewModel;
        brasaRoViewModel.saveEvent.postValue(brasaRoViewModel.getCanUpload());
        return Unit.INSTANCE;
    }
}
