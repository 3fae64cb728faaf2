/*
 * Holds the capture panel's views in public final fields. The constructor sets each field once
 * from views the caller has already found and does no lookup of its own.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.views.buttons.capture.CaptureButton;
import com.gardelio.views.buttons.capture.RoundButton;
import com.gardelio.views.gcp.AutoFitTextureView;

public final class CapturePanelBinding {
  public final ConstraintLayout rootLayout;
  public final CaptureButton captureButton;
  public final ConstraintLayout controlsLayout;
  public final RecyclerView imagesList;
  public final ConstraintLayout overlayLayout;
  public final RoundButton leftButton;
  public final RoundButton rightButton;
  public final AutoFitTextureView textureView;
  public final TextView statusView;
  public final TextView hintView;

  /**
   * The ImageView argument is accepted but not stored. The second and fifth ConstraintLayouts
   * become controlsLayout and overlayLayout, and the last two TextViews become statusView and then
   * hintView, so callers must keep this argument order.
   */
  public CapturePanelBinding(ConstraintLayout rootLayout, CaptureButton captureButton, ConstraintLayout layout2, ImageView imageView, ConstraintLayout layout3, RecyclerView recyclerView, RoundButton leftButton, RoundButton rightButton, AutoFitTextureView textureView, TextView statusTextView, TextView hintTextView) {
    this.rootLayout = rootLayout;
    this.captureButton = captureButton;
    this.controlsLayout = layout2;
    this.overlayLayout = layout3;
    this.imagesList = recyclerView;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.textureView = textureView;
    this.statusView = statusTextView;
    this.hintView = hintTextView;
  }
}
