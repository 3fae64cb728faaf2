/*
 * Holds the views of an info panel and, through bind, the views of the GCP marking panel, which
 * reuses the same fields. The constructor stores only the layouts, heading, options and footer.
 * bind looks the rest up by ID under the given root, passes some of them to the constructor, then
 * fills the public mutable marking fields, two of which alias constructor fields. Nothing checks
 * the lookups, so any marking field is null when its ID is missing from the root's hierarchy.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

public final class InfoPanelBinding {
  public final ConstraintLayout rootLayout;
  public final ConstraintLayout topLayout;
  public final ConstraintLayout middleLayout;
  public final ConstraintLayout bottomLayout;
  public final TextView headingView;
  public final LinearLayout optionsContainer;
  public final TextView footerView;
  // Views of layout/layout_brasa_ro_3d_rente_lix (the GCP marking panel of the 3D tab), set by bind.
  public ConstraintLayout markingCard;
  public ConstraintLayout markingContainer;
  public ConstraintLayout markingDetails;
  public LinearLayout markingInfo;
  public ConstraintLayout selectPointCollectionContainerLayout;
  public ImageView markedPointsIcon;
  public TextView markedPointsCount;
  public ImageView optionsArrow;
  public TextView collectionNameText;
  public TextView markedCountText;
  public TextView markedPointsLabel;
  public TextView currentPointLabel;
  public FrameLayout loadingOverlay;

  public InfoPanelBinding(ConstraintLayout rootLayout, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, ConstraintLayout constraintLayout4, ConstraintLayout constraintLayout5, ImageView separatorImageView1, ImageView separatorImageView2, TextView headingTextView, ImageView separatorImageView3, LinearLayout optionsLayout, TextView footerTextView, TextView versionTextView) {
    // rootLayout takes the second argument. The first argument, the three separator ImageViews and
    // the version TextView are not stored.
    this.rootLayout = constraintLayout2;
    this.topLayout = constraintLayout3;
    this.middleLayout = constraintLayout4;
    this.bottomLayout = constraintLayout5;
    this.headingView = headingTextView;
    this.optionsContainer = optionsLayout;
    this.footerView = footerTextView;
  }

  /**
   * Binds the GCP marking panel (layout_brasa_ro_3d_rente_lix). The panel itself is rootLayout,
   * topLayout and markingCard; its header row is middleLayout and markingContainer, its details row
   * bottomLayout and markingDetails. The panel has no separators or version text.
   */
  public static InfoPanelBinding bind(View root) {
    // The cast throws ClassCastException if root is not a ConstraintLayout.
    ConstraintLayout card = (ConstraintLayout) root;
    // findViewById searches root and its descendants and returns null when no view has the ID.
    ConstraintLayout container = root.findViewById(R.id.constraintlayout_brasa_ro_3d_rente_lix_container);
    ConstraintLayout details = root.findViewById(R.id.constraintlayout_brasa_ro_3d_rente_lix_details);
    // Passing card as the first three arguments makes rootLayout and topLayout both the card,
    // since rootLayout reads the second argument. middleLayout becomes container and bottomLayout
    // becomes details.
    InfoPanelBinding binding = new InfoPanelBinding(card, card, card, container, details, null, null,
        root.findViewById(R.id.textview_brasa_ro_3d_rente_lix_collection_name), null,
        root.findViewById(R.id.linearlayout_brasa_ro_3d_rente_lix_options),
        root.findViewById(R.id.textview_brasa_ro_3d_rente_lix_marked_count), null);
    binding.markingCard = card;
    binding.markingContainer = container;
    binding.markingDetails = details;
    binding.markingInfo = root.findViewById(R.id.linearlayout_brasa_ro_3d_rente_lix_info);
    binding.selectPointCollectionContainerLayout = root.findViewById(R.id.constraintlayout_brasa_ro_3d_rente_lix_select_collection);
    binding.markedPointsIcon = root.findViewById(R.id.imageview_brasa_ro_3d_rente_lix_marked_points_icon);
    binding.markedPointsCount = root.findViewById(R.id.textview_brasa_ro_3d_rente_lix_marked_points_count);
    binding.optionsArrow = root.findViewById(R.id.imageview_brasa_ro_3d_rente_lix_options_arrow);
    // These alias the heading and footer views chosen in the constructor call. Each pair therefore
    // refers to one view, and writing through either name changes the same text.
    binding.collectionNameText = binding.headingView;
    binding.markedCountText = binding.footerView;
    binding.markedPointsLabel = root.findViewById(R.id.textview_brasa_ro_3d_rente_lix_marked_points_label);
    binding.currentPointLabel = root.findViewById(R.id.textview_brasa_ro_3d_rente_lix_current_point);
    binding.loadingOverlay = root.findViewById(R.id.framelayout_brasa_ro_3d_rente_lix_loading_overlay);
    return binding;
  }
}
