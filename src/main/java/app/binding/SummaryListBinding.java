/*
 * Holds the root LinearLayout of a summary list layout with its subtitle, title and RecyclerView,
 * keeping the references passed in; no views are inflated or bound here.
 */
package app.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SummaryListBinding {
  public final LinearLayout root;

  public final TextView subtitle;

  public final TextView title;

  public final RecyclerView list;

  public SummaryListBinding(
      LinearLayout root,
      TextView subtitle,
      TextView title,
      RecyclerView list) {
    this.root = root;
    this.subtitle = subtitle;
    this.title = title;
    this.list = list;
  }
}
