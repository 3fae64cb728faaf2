/*
 * Finds the detail tab's views once under a LinearLayout root and exposes them as final fields, so
 * the caller fills in the date, size, stacked bar, image count, coordinate system and accuracy
 * rows without repeated lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelio.R;

/**
 * View binding of layout/fragment_brasa_ro_detail: the details tab of a project (date, size, image
 * count, coordinate system, accuracies) above its map.
 */
public final class BrasaRoDetailBinding {
  public final LinearLayout root;
  public final TextView date;
  public final TextView size;
  public final LinearLayout stackedBar;
  public final ImageView stackedImage;
  public final ImageView stackedOther;
  public final TextView nbImages;
  public final TextView coordinates;
  public final TextView horizontalTitle;
  public final TextView horizontal;
  public final TextView verticalTitle;
  public final TextView vertical;
  public final TextView optimalAccuracyTitle;
  public final TextView optimalAccuracy;

  /**
   * Every field is a subtree search from root, so an id missing from the layout yields null here
   * and fails only when the field is used. Each accuracy row has separate title and value fields.
   */
  private BrasaRoDetailBinding(LinearLayout root) {
    this.root = root;
    this.date = root.findViewById(R.id.textview_brasa_ro_detail_date);
    this.size = root.findViewById(R.id.textview_brasa_ro_detail_size);
    this.stackedBar = root.findViewById(R.id.linearlayout_brasa_ro_detail_stacked_bar);
    this.stackedImage = root.findViewById(R.id.imageview_brasa_ro_detail_stacked_image);
    this.stackedOther = root.findViewById(R.id.imageview_brasa_ro_detail_stacked_other);
    this.nbImages = root.findViewById(R.id.textview_brasa_ro_detail_nb_images);
    this.coordinates = root.findViewById(R.id.textview_brasa_ro_detail_coordinates);
    this.horizontalTitle = root.findViewById(R.id.textview_brasa_ro_detail_horizontal_title);
    this.horizontal = root.findViewById(R.id.textview_brasa_ro_detail_horizontal);
    this.verticalTitle = root.findViewById(R.id.textview_brasa_ro_detail_vertical_title);
    this.vertical = root.findViewById(R.id.textview_brasa_ro_detail_vertical);
    this.optimalAccuracyTitle = root.findViewById(R.id.textview_brasa_ro_detail_optimal_accuracy_title);
    this.optimalAccuracy = root.findViewById(R.id.textview_brasa_ro_detail_optimal_accuracy);
  }

  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Passing parent with attach false still lets the inflater build layout params for parent's type
   * from the root's layout_ attributes; the explicit addView below then attaches the view with
   * those params. When attachToParent is true, parent must not be null, since addView is called on
   * it directly.
   */
  public static BrasaRoDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_brasa_ro_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast throws ClassCastException when root is not a LinearLayout, so bind only suits views
   * inflated from this layout.
   */
  public static BrasaRoDetailBinding bind(View root) {
    return new BrasaRoDetailBinding((LinearLayout) root);
  }
}
