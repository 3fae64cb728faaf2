/*
 * Holds references to a row layout's root ConstraintLayout, its inner content ConstraintLayout and
 * its label TextView, as passed in; nothing is inflated or bound here.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PairLayoutBinding {
  public final ConstraintLayout root;

  public final ConstraintLayout content;

  public final TextView label;

  public PairLayoutBinding(
      ConstraintLayout root,
      ConstraintLayout content,
      TextView label,
      ImageView indicator,
      TextView value) {
    this.root = root;
    this.content = content;
    this.label = label;
  }
}
