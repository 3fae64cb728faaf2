/*
 * Supplies ViewModelLazy with the hosting activity's default ViewModelProvider.Factory, so the
 * account view model is created by the same factory the activity uses for its own models.
 */
package app.account2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import checks.Preconditions2;
public final class FactoryProducer extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    public final Fragment $this_activityViewModels;

    public FactoryProducer(Fragment fragment) {
        super(0);
        this.$this_activityViewModels = fragment;
    }

    @Override // functions.Function0
    public final ViewModelProvider.Factory invoke() {
        ViewModelProvider.Factory defaultViewModelProviderFactory = this.$this_activityViewModels.requireActivity().getDefaultViewModelProviderFactory();
        // A null factory throws here instead of reaching ViewModelLazy. If the fragment is not
        // attached, requireActivity has already thrown one line earlier.
        Preconditions2.checkNotNullExpressionValue(defaultViewModelProviderFactory, "requireActivity().defaultViewModelProviderFactory");
        return defaultViewModelProviderFactory;
    }
}
