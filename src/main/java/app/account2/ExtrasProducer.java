/*
 * Supplies ViewModelLazy with the hosting activity's default creation extras when the account view
 * model is first built. requireActivity throws if the fragment is not attached at that point.
 */
package app.account2;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
public final class ExtrasProducer extends Lambda<Object> implements Function0<Object> {
    public final Fragment $this_activityViewModels;

    public ExtrasProducer(Function0 function0, Fragment fragment) {
        super(0);
        this.$this_activityViewModels = fragment;
    }

    @Override // functions.Function0
    public final Object invoke() {
        return this.$this_activityViewModels.requireActivity().getDefaultViewModelCreationExtras();
    }
}
