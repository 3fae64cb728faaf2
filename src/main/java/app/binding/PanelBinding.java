package app.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PanelBinding {
  public final ConstraintLayout rootLayout;
  public final TextView valueView;
  public final TextView unitView;
  public final TextView titleView;

  /**
   * rootLayout takes the second argument, not the first. The first argument and imageView are not
   * kept.
   */
  public PanelBinding(ConstraintLayout rootLayout, ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ImageView imageView, TextView titleTextView, TextView valueTextView, TextView textView3) {
    this.rootLayout = constraintLayout;
    this.titleView = titleTextView;
    this.valueView = valueTextView;
    this.unitView = textView3;
  }
}
