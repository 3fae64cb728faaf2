package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class InfoPanelBinding {
  public final ConstraintLayout rootLayout;
  public final ConstraintLayout topLayout;
  public final ConstraintLayout middleLayout;
  public final ConstraintLayout bottomLayout;
  public final TextView headingView;
  public final LinearLayout optionsContainer;
  public final TextView footerView;

  /**
   * rootLayout takes the second argument, and topLayout, middleLayout and bottomLayout take the
   * next three in order. The first argument, the separator images and versionTextView are not
   * kept.
   */
  public InfoPanelBinding(ConstraintLayout rootLayout, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, ConstraintLayout constraintLayout4, ConstraintLayout constraintLayout5, ImageView separatorImageView1, ImageView separatorImageView2, TextView headingTextView, ImageView separatorImageView3, LinearLayout optionsLayout, TextView footerTextView, TextView versionTextView) {
    this.rootLayout = constraintLayout2;
    this.topLayout = constraintLayout3;
    this.middleLayout = constraintLayout4;
    this.bottomLayout = constraintLayout5;
    this.headingView = headingTextView;
    this.optionsContainer = optionsLayout;
    this.footerView = footerTextView;
  }
}
