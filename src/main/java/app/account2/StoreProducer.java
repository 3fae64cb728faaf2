/*
 * Supplies ViewModelLazy with the hosting activity's ViewModelStore, so the account view model is
 * stored at activity level and outlives each dialog instance.
 */
package app.account2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import checks.Preconditions2;
public final class StoreProducer extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public final Fragment $this_activityViewModels;

    public StoreProducer(Fragment fragment) {
        super(0);
        this.$this_activityViewModels = fragment;
    }

    @Override // functions.Function0
    public final ViewModelStore invoke() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so the
        // store must not be requested before onAttach.
        ViewModelStore viewModelStore = this.$this_activityViewModels.requireActivity().getViewModelStore();
        Preconditions2.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
        return viewModelStore;
    }
}
