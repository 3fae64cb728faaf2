/*
 * Bridges the BackPressListener callback to the held fragment's dismiss. Through FunctionAdapter
 * it exposes that same method as a Kotlin function reference, which is used for comparison.
 */
package app.account2;

import kotlin.Function;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import ui.BackPressListener;

/**
 * Dismisses the account dialog when the listener is triggered.
 */
public final class FragmentDismissAdapter implements BackPressListener, FunctionAdapter {
    public final AccountDialogFragment fragment;

    public FragmentDismissAdapter(AccountDialogFragment accountDialogFragment) {
        this.fragment = accountDialogFragment;
    }

    @Override
    public final void onPress() {
        this.fragment.dismiss();
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        // A new reference to the fragment's bound dismiss method is built on each call. equals and
        // hashCode below rely on that reference's own equality rather than on the adapter's
        // identity.
        return new FunctionReferenceImpl(0, this.fragment, AccountDialogFragment.class, "dismiss", "dismiss()V", 0);
    }

    @Override
    public final boolean equals(Object other) {
        // Only another object that is both a BackPressListener and a FunctionAdapter can be equal,
        // and then only if both delegate references are equal.
        return other instanceof BackPressListener && other instanceof FunctionAdapter
                ? Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) other).getFunctionDelegate())
                : false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
