/*
 * Lazily returns the host activity's default ViewModelProvider.Factory to ViewModelLazy, so the
 * fragment's view model is built by the activity's factory. requireActivity throws
 * IllegalStateException if this is invoked while the fragment is detached.
 */
package app.project3d;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import checks.Preconditions2;

public final class ViewModelFactoryProvider extends Lambda implements Function0 {
  public final Fragment fragment;

  @Override
  public Object invoke() {
    ViewModelProvider.Factory factory = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
    Preconditions2.checkExpression(factory, "requireActivity().defaultViewModelProviderFactory");
    return factory;
  }

  public ViewModelFactoryProvider(Fragment fragment) {
    super(0);
    this.fragment = fragment;
  }
}
