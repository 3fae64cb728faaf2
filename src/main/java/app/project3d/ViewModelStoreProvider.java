/*
 * Lazily returns the host activity's ViewModelStore, which scopes the fragment's view model to the
 * activity so that sibling fragments share one instance; invoking it while the fragment is
 * detached makes requireActivity throw.
 */
package app.project3d;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import checks.Preconditions2;

public final class ViewModelStoreProvider extends Lambda implements Function0 {
  public final Fragment fragment;

  @Override
  public Object invoke() {
    ViewModelStore viewModelStore = this.fragment.requireActivity().getViewModelStore();
    Preconditions2.checkExpression(viewModelStore, "requireActivity().viewModelStore");
    return viewModelStore;
  }

  public ViewModelStoreProvider(Fragment fragment) {
    super(0);
    this.fragment = fragment;
  }
}
