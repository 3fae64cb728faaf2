/*
 * Holds a panel's root layout, an OutputCrsView and two text views, each assigned once by the
 * constructor.
 */
package app.binding;

import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.views.OutputCrsView;

public final class CrsPanelBinding {
  public final ConstraintLayout rootLayout;
  public final TextView scrollContent;
  public final TextView nameView;
  public final OutputCrsView crsView;

  /**
   * scrollContent receives the messages TextView, not the ScrollView. The ScrollView and the last
   * TextView are dropped.
   */
  public CrsPanelBinding(ConstraintLayout rootLayout, OutputCrsView crsView, ScrollView scrollView, TextView messagesTextView, TextView imageTextView, TextView centerNumberTextView) {
    this.rootLayout = rootLayout;
    this.crsView = crsView;
    this.scrollContent = messagesTextView;
    this.nameView = imageTextView;
  }
}
