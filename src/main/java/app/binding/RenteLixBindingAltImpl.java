/*
 * Data binding for a layout variant of the GCP marking screen whose root layout has its own
 * binding slot. mapBindings fills an array from VIEW_IDS in one pass, and the private constructor
 * hands the slots to RenteLixBinding. dirtyFlags tracks whether a rebind is pending: construction
 * or invalidateAll sets it nonzero, and executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gardelio.R;
import com.gardelio.views.DisableUIOverlay;
import com.gardelio.views.OneFingerScrollRecyclerView;

public class RenteLixBindingAltImpl extends RenteLixBinding {

    /**
     * Same IDs as RenteLixBindingImpl, each one slot later. Slot 1 is taken by rootLayout and
     * slot 0 by the outer root.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    
    static {
        VIEW_IDS.put(R.id.gcp_marking_options, 2);
        VIEW_IDS.put(R.id.disable_ui_overlay, 3);
        VIEW_IDS.put(R.id.recyclerview_gcp_images, 4);
        VIEW_IDS.put(R.id.guideline_gcp_marking_middle, 5);
        VIEW_IDS.put(R.id.reset_map, 6);
        VIEW_IDS.put(R.id.textview_gcp_marking_minimum_images_message, 7);
        VIEW_IDS.put(R.id.save_button, 8);
        VIEW_IDS.put(R.id.textview_gcp_edit_global_point_save_button, 9);
    }
    public long dirtyFlags;

    public RenteLixBindingAltImpl(DataBindingComponent bindingComponent, View root) {
        // The array size 10 is one past the highest slot in VIEW_IDS, which is 9, so every mapped
        // ID has a place.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, VIEW_IDS));
    }

    // Receives the views looked up once, indexed as listed in VIEW_IDS.
    private RenteLixBindingAltImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 is wrapped with RenteLixTitleBinding.bind, which throws if one of its child views
        // is missing, while a null slot leaves titleBinding null. Slots 6, 8, 9 and 7 become
        // middleLayout, bottomLayout, the dropped save text and countView.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[1], (DisableUIOverlay) bindings[3], bindings[2] != null ? RenteLixTitleBinding.bind((View) bindings[2]) : null, (Guideline) bindings[5], (OneFingerScrollRecyclerView) bindings[4], (ConstraintLayout) bindings[6], (ConstraintLayout) bindings[8], (TextView) bindings[9], (TextView) bindings[7]);
        this.dirtyFlags = -1L;
        // Clears the tags on both roots after mapBindings has already used them to place views.
        this.rootLayout.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Tagging the root with this binding lets the data binding library find the binding again
        // from the view.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // Nonzero, so hasPendingBindings returns true until executeBindings() resets it to 0.
            this.dirtyFlags = 2L;
        }

        // requestRebind schedules executeBindings, which clears the pending flags.
        this.requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Only the flags change, since this binding sets no values on its views.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }
}
