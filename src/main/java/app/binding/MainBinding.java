/*
 * Holds the main screen's views, including its tab layout and ViewPager2, each assigned once by
 * the constructor from views the caller found.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.gardelio.views.DisableUIOverlay;
import com.gardelio.views.buttons.ActionButton;
import com.gardelio.views.tags.LabelTagView;

public final class MainBinding {
  public final ConstraintLayout rootLayout;
  public final ActionButton actionButton;
  public final DisableUIOverlay overlay;
  public final ImageView secondIcon;
  public final ImageView thirdIcon;
  public final LabelTagView labelTag;
  public final ImageView firstIcon;
  public final TabLayout tabLayout;
  public final TextView countView;
  public final ViewPager2 viewPager;

  /**
   * Field order differs from argument order: the three ImageViews map in turn to firstIcon,
   * secondIcon and thirdIcon, and countView takes the TextView. The FragmentContainerView and
   * Toolbar arguments are accepted but not stored, so code that needs them must keep its own
   * reference.
   */
  public MainBinding(ConstraintLayout rootLayout, FragmentContainerView containerView, ActionButton actionButton, DisableUIOverlay disableUIOverlay, ImageView imageView, ImageView imageView2, ImageView imageView3, LabelTagView labelTagView, TabLayout tabLayout, TextView imageTextView, Toolbar toolbar, ViewPager2 viewPager2) {
    this.rootLayout = rootLayout;
    this.actionButton = actionButton;
    this.overlay = disableUIOverlay;
    this.firstIcon = imageView;
    this.secondIcon = imageView2;
    this.thirdIcon = imageView3;
    this.labelTag = labelTagView;
    this.tabLayout = tabLayout;
    this.countView = imageTextView;
    this.viewPager = viewPager2;
  }
}
