/*
 * Holds the options button's name text, layout and counter text.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class RenteLixOptionsBinding {
  public final TextView arrowView;
  public final ConstraintLayout optionsRoot;
  public final TextView counterView;

  public RenteLixOptionsBinding(ConstraintLayout rootLayout, ImageView imageView, TextView textView1, ConstraintLayout constraintLayout, TextView textView2) {
    // arrowView gets the third argument, which RenteLixTitleBinding.bind passes as the options
    // name TextView. The ImageView and the first layout are not kept.
    this.arrowView = textView1;
    this.optionsRoot = constraintLayout;
    this.counterView = textView2;
  }
}
