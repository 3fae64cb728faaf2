/*
 * Shows the progress overlay of BrasaRo3dFragment and writes the received percentage into it.
 */
package app.project3d;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import android.view.View;
public final class ProgressListener extends Lambda implements Function1 {
  public final BrasaRo3dFragment fragment;

  @Override
  public Object invoke(Object o) {
    Integer num = (Integer) o;
    this.fragment.getBinding().progressLayout.setVisibility(View.VISIBLE);
    // An input of 42 shows "42 %"; this listener never hides the overlay, and MinimapUpdater does
    // that.
    this.fragment.getBinding().progressText.setText(num + " %");
    return Unit.INSTANCE;
  }

  public ProgressListener(BrasaRo3dFragment fragment) {
    super(1);
    this.fragment = fragment;
  }
}
