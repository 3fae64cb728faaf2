/*
 * Looks up the detailed project screen's views once, under a ConstraintLayout root that inflate
 * creates or bind receives, and keeps them in final fields, so callers reach each view without
 * repeating findViewById.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.gardelio.R;
import com.gardelio.views.DisableUIOverlay;
import com.gardelio.views.buttons.ActionButton;
import com.gardelio.views.tags.LabelTagView;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding of layout/activity_brasa_ro: the detailed project screen's header, its tabs and pager,
 * and the overlay that blocks input while the project is busy.
 */
public final class BrasaRoActivityBinding {
  public final ConstraintLayout rootLayout;
  public final ImageView backButton;
  public final TextView projectNameText;
  public final LinearLayout statusLayout;
  public final LabelTagView stateTag;
  public final ActionButton actionButton;
  public final ImageView savingFailedIcon;
  public final ImageView moreButton;
  public final TabLayout tabLayout;
  public final ViewPager2 viewPager;
  public final DisableUIOverlay disableOverlay;

  /**
   * Each lookup searches the root's whole subtree; an id the layout lacks leaves its field null
   * rather than failing here.
   */
  private BrasaRoActivityBinding(ConstraintLayout rootLayout) {
    this.rootLayout = rootLayout;
    this.backButton = rootLayout.findViewById(R.id.imageview_brasa_ro_back);
    this.projectNameText = rootLayout.findViewById(R.id.textview_brasa_ro_project_name);
    this.statusLayout = rootLayout.findViewById(R.id.linearlayout_brasa_ro_status);
    this.stateTag = rootLayout.findViewById(R.id.labeltag_brasa_ro_state);
    this.actionButton = rootLayout.findViewById(R.id.actionbutton_brasa_ro_action);
    this.savingFailedIcon = rootLayout.findViewById(R.id.imageview_brasa_ro_saving_failed);
    this.moreButton = rootLayout.findViewById(R.id.imageview_brasa_ro_more);
    this.tabLayout = rootLayout.findViewById(R.id.tablayout_detailed_project);
    this.viewPager = rootLayout.findViewById(R.id.viewpager_brasa_ro);
    this.disableOverlay = rootLayout.findViewById(R.id.disableuioverlay_brasa_ro);
  }

  public View getRoot() {
    return rootLayout;
  }

  /**
   * With a null parent the root's layout_ attributes produce no layout params, and the view is
   * attached nowhere; the caller still has to place getRoot itself.
   */
  public static BrasaRoActivityBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_brasa_ro, null, false));
  }

  /**
   * The cast makes any root other than a ConstraintLayout throw ClassCastException before any view
   * is looked up.
   */
  public static BrasaRoActivityBinding bind(View root) {
    return new BrasaRoActivityBinding((ConstraintLayout) root);
  }
}
