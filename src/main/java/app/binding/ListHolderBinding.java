/*
 * Holds the root ConstraintLayout of a list layout with its RecyclerView and title TextView,
 * keeping the references the constructor is given.
 */
package app.binding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ListHolderBinding {
  public final ConstraintLayout root;

  public final RecyclerView list;

  public final TextView title;

  public ListHolderBinding(ConstraintLayout root, RecyclerView list, TextView title) {
    this.root = root;
    this.list = list;
    this.title = title;
  }
}
