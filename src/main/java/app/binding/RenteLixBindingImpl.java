/*
 * Data binding for the GCP marking screen where the outer root is slot 0 and rootLayout is passed
 * as null. It runs one mapBindings pass over VIEW_IDS, and a private constructor passes the slots
 * to RenteLixBinding. dirtyFlags stays nonzero from construction or invalidateAll until
 * executeBindings runs.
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

public class RenteLixBindingImpl extends RenteLixBinding  {

    /**
     * Maps each view ID to its slot in the array mapBindings returns, with slot 0 left for the
     * root view.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    
    static {
        VIEW_IDS.put(R.id.gcp_marking_options, 1);
        VIEW_IDS.put(R.id.disable_ui_overlay, 2);
        VIEW_IDS.put(R.id.recyclerview_gcp_images, 3);
        VIEW_IDS.put(R.id.guideline_gcp_marking_middle, 4);
        VIEW_IDS.put(R.id.reset_map, 5);
        VIEW_IDS.put(R.id.textview_gcp_marking_minimum_images_message, 6);
        VIEW_IDS.put(R.id.save_button, 7);
        VIEW_IDS.put(R.id.textview_gcp_edit_global_point_save_button, 8);
    }
    public long dirtyFlags;

    public RenteLixBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 9 is one past the highest slot, 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, VIEW_IDS));
    }

    // Receives the views looked up once, indexed as listed in VIEW_IDS.
    private RenteLixBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 goes through RenteLixTitleBinding.bind only when present. Slots 5 and 7 become
        // the middle and bottom layouts, and slot 6, the minimum images message, becomes
        // countView.
        super(bindingComponent, root, 0, null, (DisableUIOverlay) bindings[2], bindings[1] != null ? RenteLixTitleBinding.bind((View) bindings[1]) : null, (Guideline) bindings[4], (OneFingerScrollRecyclerView) bindings[3], (ConstraintLayout) bindings[5], (ConstraintLayout) bindings[7], (TextView) bindings[8], (TextView) bindings[6]);
        // The synchronized block below overwrites this with 2.
        this.dirtyFlags = -1L;
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // Set under the same lock hasPendingBindings reads, so it returns true until executeBindings()
            // clears the flags.
            this.dirtyFlags = (long)2;
        }

        // requestRebind schedules executeBindings, which resets the flags to 0.
        this.requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is reported.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 2L;
        }
        // Marks everything dirty again before scheduling the rebind, so hasPendingBindings reports
        // true until it runs.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }
}
