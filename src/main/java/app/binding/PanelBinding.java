/*
 * Holds a row's name, role and initials text views plus one layout, each assigned once.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PanelBinding {
  public final ConstraintLayout rootLayout;
  public final TextView nameView;
  public final TextView roleView;
  public final TextView initialsView;

  public PanelBinding(ConstraintLayout rootLayout, ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ImageView imageView, TextView initialsView, TextView nameView, TextView roleView) {
    // rootLayout comes from the second argument. The first and third layouts and the ImageView are
    // dropped.
    this.rootLayout = constraintLayout;
    this.initialsView = initialsView;
    this.nameView = nameView;
    this.roleView = roleView;
  }
}
