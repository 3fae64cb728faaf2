/*
 * Abstract data-binding base for the GCP marking screen. Subclasses look views up and pass them to
 * this constructor, which keeps the overlay, title binding, image list, count text and three
 * layouts.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.gardelio.views.DisableUIOverlay;
import com.gardelio.views.OneFingerScrollRecyclerView;

public abstract class RenteLixBinding extends ViewDataBinding {
    public final TextView countView;
    public final ConstraintLayout bottomLayout;
    public final DisableUIOverlay overlay;
    public final RenteLixTitleBinding titleBinding;
    public final OneFingerScrollRecyclerView imagesView;
    public final ConstraintLayout rootLayout;
    public final ConstraintLayout middleLayout;

    /**
     * Equals the flags value 0 that RenteLixBindingImpl and RenteLixBindingAltImpl pass to this
     * constructor.
     */
    public static final int NO_FLAGS = 0;

    /**
     * The Guideline and the save TextView are not kept, and countView takes the last argument.
     */
    public RenteLixBinding(Object obj, View view, int flags, ConstraintLayout constraintLayout, DisableUIOverlay disableUIOverlay, RenteLixTitleBinding titleBind, Guideline guideline, OneFingerScrollRecyclerView recyclerView, ConstraintLayout middle, ConstraintLayout bottom, TextView saveTextView, TextView imageTextView) {
        super(obj, view, flags);
        this.rootLayout = constraintLayout;
        this.overlay = disableUIOverlay;
        this.titleBinding = titleBind;
        this.imagesView = recyclerView;
        this.middleLayout = middle;
        this.bottomLayout = bottom;
        this.countView = imageTextView;
    }
}
