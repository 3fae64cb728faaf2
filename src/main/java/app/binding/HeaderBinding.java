/*
 * Holds a header's root and body layouts, its icon and its title, each set once by the
 * constructor.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class HeaderBinding {
  public final ConstraintLayout rootLayout;
  public final ConstraintLayout bodyLayout;
  public final ImageView iconView;
  public final TextView titleView;

  /**
   * The Toolbar and the image and subtitle TextViews are dropped, and titleView takes the last
   * argument.
   */
  public HeaderBinding(ConstraintLayout rootLayout, ConstraintLayout bodyLayout, Toolbar toolbar, ImageView iconImageView, TextView imageTextView, TextView subtitleTextView, TextView titleTextView) {
    this.rootLayout = rootLayout;
    this.bodyLayout = bodyLayout;
    this.iconView = iconImageView;
    this.titleView = titleTextView;
  }
}
