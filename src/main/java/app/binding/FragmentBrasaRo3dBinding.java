/*
 * Finds the 3D tab's views once under a ConstraintLayout root and keeps them in final fields, some
 * of them aliases of others. The captured and processed contents are both present in the same
 * root, each with its own container, and the GCP marking panel is reached through a nested binding
 * instead of fields of its own. inflate builds the hierarchy and then hands it to bind, which runs
 * the constructor's lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;
import com.gardelio.opengl.minimap.MiniMap;

/**
 * View binding of layout/fragment_brasa_ro_3d: the 3D tab of a project. The captured tab holds the
 * minimap, its button column and the GCP marking panel (layout_brasa_ro_3d_rente_lix); the
 * processed tab holds the web view of the processed model.
 * Some views are reached under two names: the tab buttons (capturedButton = firstTab,
 * processedButton = secondTab), the minimap option buttons (firstOptionButton = showCamerasLayout,
 * secondOptionButton = showDepthPointsLayout, accuracyOptionButton = toggleButton =
 * showAccuraciesLayout) and the accuracy legend (toggleIndicator = accuracyLegend).
 */
public final class FragmentBrasaRo3dBinding {
  public final ConstraintLayout root;
  public final TextView firstTab;
  public final TextView secondTab;
  public final TextView capturedButton;
  public final TextView processedButton;
  public final ConstraintLayout firstTabContent;
  public final ConstraintLayout secondTabContent;
  public final MiniMap surfaceviewBrasaRo3dMinimap;
  public final ImageView rtkTagImageView;
  public final ImageView accuracyLegend;
  public final ImageView toggleIndicator;
  public final TextView accuracyLabel;
  public final ProgressBar loadingProgressbar;
  public final LinearLayout progressLayout;
  public final TextView progressText;
  public final LinearLayout surfaceviewButtonsLayout;
  public final ConstraintLayout showCamerasLayout;
  public final ConstraintLayout showDepthPointsLayout;
  public final ConstraintLayout showAccuraciesLayout;
  public final ConstraintLayout firstOptionButton;
  public final ConstraintLayout secondOptionButton;
  public final ConstraintLayout accuracyOptionButton;
  public final ConstraintLayout toggleButton;
  public final ConstraintLayout resetMinimapLayout;
  public final ConstraintLayout optionsButtonLayout;
  public final ImageView optionsButton;
  /**
   * Nested binding of the included GCP marking panel; its child views are reached through this
   * object rather than through fields here.
   */
  public final InfoPanelBinding includedlayoutBrasaRo3dRenteLix;
  public final WebView webview;
  public final TextView unknownStateView;
  public final TextView waitingForCapacityView;
  public final TextView uploadButton;

  /**
   * The order of assignments matters: every alias copies a field that must already hold its
   * looked-up view, so moving an alias above its source would copy null.
   */
  private FragmentBrasaRo3dBinding(ConstraintLayout root) {
    this.root = root;
    this.firstTab = root.findViewById(R.id.textview_brasa_ro_3d_captured_tab);
    this.secondTab = root.findViewById(R.id.textview_brasa_ro_3d_processed_tab);
    // The tab aliases hold the same objects as firstTab and secondTab, not second lookups, so
    // visibility or listeners set through one name act on the other; a click listener set through
    // capturedButton replaces one set through firstTab.
    this.capturedButton = this.firstTab;
    this.processedButton = this.secondTab;
    this.firstTabContent = root.findViewById(R.id.constraintlayout_brasa_ro_3d_captured_content);
    this.secondTabContent = root.findViewById(R.id.constraintlayout_brasa_ro_3d_processed_content);
    this.surfaceviewBrasaRo3dMinimap = root.findViewById(R.id.surfaceview_brasa_ro_3d_minimap);
    this.rtkTagImageView = root.findViewById(R.id.imageview_brasa_ro_3d_rtk_tag);
    this.accuracyLegend = root.findViewById(R.id.imageview_brasa_ro_3d_accuracy_legend);
    // toggleIndicator is the legend image itself, so showing or hiding it also shows or hides
    // accuracyLegend.
    this.toggleIndicator = this.accuracyLegend;
    this.accuracyLabel = root.findViewById(R.id.textview_brasa_ro_3d_accuracy_label);
    this.loadingProgressbar = root.findViewById(R.id.progressbar_brasa_ro_3d_loading);
    this.progressLayout = root.findViewById(R.id.linearlayout_brasa_ro_3d_progress);
    this.progressText = root.findViewById(R.id.textview_brasa_ro_3d_progress);
    this.surfaceviewButtonsLayout = root.findViewById(R.id.linearlayout_brasa_ro_3d_minimap_buttons);
    this.showCamerasLayout = root.findViewById(R.id.constraintlayout_brasa_ro_3d_show_cameras);
    this.showDepthPointsLayout = root.findViewById(R.id.constraintlayout_brasa_ro_3d_show_depth_points);
    this.showAccuraciesLayout = root.findViewById(R.id.constraintlayout_brasa_ro_3d_show_accuracies);
    // The option button names are copies of the three layouts found just above; no extra view
    // exists for them.
    this.firstOptionButton = this.showCamerasLayout;
    this.secondOptionButton = this.showDepthPointsLayout;
    this.accuracyOptionButton = this.showAccuraciesLayout;
    // Both accuracyOptionButton and toggleButton point at showAccuraciesLayout, so three fields
    // share one view and a listener set through any of them is the only one that view keeps.
    this.toggleButton = this.showAccuraciesLayout;
    this.resetMinimapLayout = root.findViewById(R.id.constraintlayout_brasa_ro_3d_reset_minimap);
    this.optionsButtonLayout = root.findViewById(R.id.constraintlayout_brasa_ro_3d_options);
    this.optionsButton = root.findViewById(R.id.imageview_brasa_ro_3d_options);
    // The include's root is found first and then handed to InfoPanelBinding, so the panel's inner
    // views are searched within that subtree only.
    this.includedlayoutBrasaRo3dRenteLix =
        InfoPanelBinding.bind(root.findViewById(R.id.includedlayout_brasa_ro_3d_rente_lix));
    this.webview = root.findViewById(R.id.webview_brasa_ro_3d_processed);
    this.unknownStateView = root.findViewById(R.id.textview_brasa_ro_3d_unknown_state);
    this.waitingForCapacityView = root.findViewById(R.id.textview_brasa_ro_3d_waiting_for_capacity);
    this.uploadButton = root.findViewById(R.id.textview_brasa_ro_3d_upload);
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Passing parent with attach false lets the inflater build layout params for parent's type from
   * the root's layout_ attributes; the addView below then attaches with them. attachToParent true
   * with a null parent throws NullPointerException at addView.
   */
  public static FragmentBrasaRo3dBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_brasa_ro_3d, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast throws ClassCastException for any root that is not a ConstraintLayout, before a
   * single lookup runs.
   */
  public static FragmentBrasaRo3dBinding bind(View root) {
    return new FragmentBrasaRo3dBinding((ConstraintLayout) root);
  }
}
