/*
 * Stores the account dialog's already-found views in final fields. The constructor only copies
 * references and does no lookups, so each field is exactly the view the caller passed.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the views of the account dialog. Of the 45 constructor arguments, 18 are kept as fields.
 */
public final class ScreenBinding {
  public final ConstraintLayout rootLayout;
  public final ConstraintLayout onboardingLayout;
  public final ConstraintLayout policyLayout;
  public final ConstraintLayout loginLayout;
  public final ImageView backButton;
  public final ConstraintLayout emailLayout;
  public final ConstraintLayout privacyLayout;
  public final ConstraintLayout organizationSectionLayout;
  public final ConstraintLayout communityLayout;
  public final ConstraintLayout disclaimerLayout;
  public final TextView emailText;
  public final TextView loginText;
  public final ConstraintLayout createAccountLayout;
  public final ConstraintLayout deleteAccountLayout;
  public final ConstraintLayout documentationLayout;
  public final ConstraintLayout thirdPartyLayout;
  /**
   * A nested binding for the organization row, built separately and passed in whole.
   */
  public final PanelBinding organizationItem;
  public final TextView versionText;

  /**
   * Arguments are positional and many share a type, so swapping two of them still compiles.
   * Callers must follow this exact order. The ScrollView, Toolbar and plain View are not kept.
   */
  public ScreenBinding(ConstraintLayout rootLayout, ConstraintLayout createAccountLayout, ConstraintLayout deleteAccountLayout, ConstraintLayout emailLayout, ConstraintLayout loginLayout, ConstraintLayout privacyLayout, ConstraintLayout layout, ConstraintLayout thirdPartyLayout, ConstraintLayout communityLayout, ConstraintLayout disclaimerLayout, ConstraintLayout documentationLayout, ConstraintLayout onboardingLayout, ConstraintLayout policyLayout, ConstraintLayout unitsLayout, PanelBinding organizationItem, ConstraintLayout organizationSectionLayout, ConstraintLayout rowLayout, ImageView backButton, ImageView imageView, ImageView zoomInImageView, ImageView zoomOutImageView, ImageView pinImageView, ImageView finishImageView, ImageView imageView2, ImageView saveBtnImageView, ScrollView messagesScrollView, TextView imageTextView, TextView bottomTextView, TextView gpsTextView, TextView emailText, TextView loginText, TextView centerNumberTextView, TextView targetTextView, TextView bottomNumberTextView, TextView gpsNumberTextView, TextView zoomTextView, TextView accuracyTextView, TextView textView12, TextView textView13, TextView textView14, TextView textView15, TextView versionText, TextView messageTextView, Toolbar toolbar, View view) {
    // 13 of the 16 ConstraintLayout arguments are kept, and layout, unitsLayout and rowLayout are
    // dropped. Of the eight ImageViews only backButton is kept, and of the 17 TextViews only
    // emailText, loginText and versionText.
    this.rootLayout = rootLayout;
    this.createAccountLayout = createAccountLayout;
    this.deleteAccountLayout = deleteAccountLayout;
    this.emailLayout = emailLayout;
    this.loginLayout = loginLayout;
    this.privacyLayout = privacyLayout;
    // organizationSectionLayout is the 16th argument, right after organizationItem, not the
    // seventh argument named layout.
    this.organizationSectionLayout = organizationSectionLayout;
    this.thirdPartyLayout = thirdPartyLayout;
    this.communityLayout = communityLayout;
    this.disclaimerLayout = disclaimerLayout;
    this.documentationLayout = documentationLayout;
    this.onboardingLayout = onboardingLayout;
    this.policyLayout = policyLayout;
    // Kept as the PanelBinding object itself, so its nameView, roleView and initialsView are
    // reached through this field.
    this.organizationItem = organizationItem;
    // backButton is the first of the eight ImageViews, the 18th argument.
    this.backButton = backButton;
    this.emailText = emailText;
    this.loginText = loginText;
    // versionText is the 42nd argument, between textView15 and messageTextView.
    this.versionText = versionText;
  }
}
