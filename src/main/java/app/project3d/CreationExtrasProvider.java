/*
 * Lazily supplies the host activity's default view-model creation extras to ViewModelLazy, so the
 * view model gets the activity's extras rather than the fragment's; requireActivity throws if this
 * is invoked while the fragment is detached.
 */
package app.project3d;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
public final class CreationExtrasProvider extends Lambda implements Function0 {
  public final Fragment fragment;

  @Override
  public Object invoke() {
    return this.fragment.requireActivity().getDefaultViewModelCreationExtras();
  }

  public CreationExtrasProvider(Function0 function0, Fragment fragment) { super(0); this.fragment = fragment; }
}
