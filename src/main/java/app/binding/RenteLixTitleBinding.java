/*
 * Builds the GCP marking title bar's bindings from an inflated view. bind looks up each required
 * child in turn and nests a RenteLixOptionsBinding for the views inside the options button. It
 * either returns a complete binding or throws an exception naming the first view it could not
 * find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

public final class RenteLixTitleBinding {

  public final ImageView imageBackButton;
  public final RenteLixOptionsBinding optionsBinding;
  public final ImageView threeDotsView;
  public final TextView countView;

  /**
   * Only the back button, options binding, three-dots image and count text are kept. The root, the
   * ConstraintLayout and the LinearLayout are dropped.
   */
  public RenteLixTitleBinding(ConstraintLayout rootLayout, ConstraintLayout cl, LinearLayout ll, ImageView imageView, RenteLixOptionsBinding optionsBind, ImageView threeDotImageView, TextView textView) {
    this.imageBackButton = imageView;
    this.optionsBinding = optionsBind;
    this.threeDotsView = threeDotImageView;
    this.countView = textView;
  }

    public static RenteLixTitleBinding bind(View view) {
        String resourceName;
        ConstraintLayout cl=(ConstraintLayout)view;
        // i always holds the ID currently being looked up, so when a lookup fails and the nested
        // checks fall through, the exception names that ID.
        int i = R.id.constraint_layout_gcp_marking_title;
        LinearLayout ll = (LinearLayout)androidx.viewbinding.ViewBindings.findChildViewById(view, i);
        if(ll!=null) {
            i = R.id.gcp_marking_back_button;
            ImageView imageView = (ImageView)androidx.viewbinding.ViewBindings.findChildViewById(view, i);
            if(imageView!=null) {
                i = R.id.gcp_marking_options_button;
                View optionsButton = androidx.viewbinding.ViewBindings.findChildViewById(view, i);
                if(optionsButton!=null) {
                    i = R.id.gcp_marking_options_arrow;
                    // The arrow, name and counter are searched under the options button, not under
                    // the whole title view.
                    ImageView imageViewArrow = (ImageView)androidx.viewbinding.ViewBindings.findChildViewById(optionsButton, i);
                    if(imageViewArrow!=null){
                        i = R.id.gcp_marking_options_name;
                        TextView textViewName = (TextView)androidx.viewbinding.ViewBindings.findChildViewById(optionsButton, i);
                        if(textViewName!=null){
                            // Throws ClassCastException if the options button is not a
                            // ConstraintLayout.
                            ConstraintLayout cl2=(ConstraintLayout)optionsButton;
                            i = R.id.textview_gcp_marking_dropdown_counter;
                            TextView textViewCounter = (TextView)androidx.viewbinding.ViewBindings.findChildViewById(optionsButton, i);
                            if(textViewCounter!=null){
                                // cl2 fills both layout arguments, and the name TextView is the
                                // argument the options binding stores as arrowView.
                                RenteLixOptionsBinding optBinding=new RenteLixOptionsBinding(cl2, imageViewArrow, textViewName, cl2, textViewCounter);
                                i = R.id.imageview_gcp_marking_three_dots;
                                ImageView imageViewThreeDots = (ImageView)androidx.viewbinding.ViewBindings.findChildViewById(view, i);
                                if(imageViewThreeDots!=null) {
                                    i = R.id.imageview_gcp_marking_title_count;
                                    TextView textViewCount = (TextView)androidx.viewbinding.ViewBindings.findChildViewById(view, i);
                                    if (textViewCount!= null) {
                                        return new RenteLixTitleBinding(cl, cl, ll, imageView, optBinding, imageViewThreeDots, textViewCount);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name, so the message identifies the
        // missing view. For example, if the three-dots image is absent, i is
        // R.id.imageview_gcp_marking_three_dots and the message ends with that entry name.
        resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
