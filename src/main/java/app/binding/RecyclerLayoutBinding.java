/*
 * Holds the root ConstraintLayout, RecyclerView, subtitle and title of a list layout, keeping the
 * references the constructor is given. No views are looked up, inflated or bound here.
 */
package app.binding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerLayoutBinding {
  public final ConstraintLayout root;

  public final RecyclerView list;

  public final TextView subtitle;

  public final TextView title;

  public RecyclerLayoutBinding(
      ConstraintLayout root,
      RecyclerView list,
      TextView subtitle,
      TextView title,
      TextView textView24) {
    this.root = root;
    this.list = list;
    this.subtitle = subtitle;
    this.title = title;
  }
}
