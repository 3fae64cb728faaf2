package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the views of one screen. Of the 45 constructor arguments, 18 are kept as fields.
 */
public final class ScreenBinding {
  public final ConstraintLayout headerLayout;
  public final ConstraintLayout actionLayout;
  public final ConstraintLayout bottomLayout;
  public final ConstraintLayout footerLayout;
  public final ImageView logoView;
  public final ConstraintLayout sidebarLayout;
  public final ConstraintLayout contentLayout;
  public final ConstraintLayout statusLayout;
  public final ConstraintLayout listLayout;
  public final ConstraintLayout detailLayout;
  public final TextView titleView;
  public final TextView subtitleView;
  public final ConstraintLayout mapLayout;
  public final ConstraintLayout toolsLayout;
  public final ConstraintLayout infoLayout;
  public final ConstraintLayout buttonLayout;
  public final PanelBinding panelBinding;
  public final TextView footerTextView;

  /**
   * Arguments are positional and many share a type, so swapping two of them still compiles.
   * Callers must follow this exact order. titleView and subtitleView take titleTextView and
   * subtitleTextView, and the ScrollView, Toolbar and plain View are not kept.
   */
  public ScreenBinding(ConstraintLayout headerLayout, ConstraintLayout mapLayout, ConstraintLayout toolsLayout, ConstraintLayout sidebarLayout, ConstraintLayout footerLayout, ConstraintLayout contentLayout, ConstraintLayout layout, ConstraintLayout buttonLayout, ConstraintLayout listLayout, ConstraintLayout detailLayout, ConstraintLayout infoLayout, ConstraintLayout actionLayout, ConstraintLayout bottomLayout, ConstraintLayout unitsLayout, PanelBinding panelBinding, ConstraintLayout statusLayout, ConstraintLayout rowLayout, ImageView logoView, ImageView imageView, ImageView zoomInImageView, ImageView zoomOutImageView, ImageView pinImageView, ImageView finishImageView, ImageView imageView2, ImageView saveBtnImageView, ScrollView messagesScrollView, TextView imageTextView, TextView bottomTextView, TextView gpsTextView, TextView titleTextView, TextView subtitleTextView, TextView centerNumberTextView, TextView targetTextView, TextView bottomNumberTextView, TextView gpsNumberTextView, TextView zoomTextView, TextView accuracyTextView, TextView textView12, TextView textView13, TextView textView14, TextView textView15, TextView footerTextView, TextView messageTextView, Toolbar toolbar, View view) {
    this.headerLayout = headerLayout;
    this.mapLayout = mapLayout;
    this.toolsLayout = toolsLayout;
    this.sidebarLayout = sidebarLayout;
    this.footerLayout = footerLayout;
    this.contentLayout = contentLayout;
    this.statusLayout = statusLayout;
    this.buttonLayout = buttonLayout;
    this.listLayout = listLayout;
    this.detailLayout = detailLayout;
    this.infoLayout = infoLayout;
    this.actionLayout = actionLayout;
    this.bottomLayout = bottomLayout;
    this.panelBinding = panelBinding;
    this.logoView = logoView;
    this.titleView = titleTextView;
    this.subtitleView = subtitleTextView;
    this.footerTextView = footerTextView;
  }
}
