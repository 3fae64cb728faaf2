/*
 * Responds to a press by showing a drop-down menu of actions for one image row of an image
 * adapter. It first writes the row's adapter position into the view model's image index, then
 * builds the popup with an expand-image button and, if the view model has a placement, a
 * remove-mark button. The popup is anchored under the row's three-dots layout and kept on the
 * holder.
 */
package app.gcp3;

import com.gardelio.R;
import com.gardelio.adapters.RenteLixImageRecyclerViewAdapter;
import com.gardelio.adapters.MarkSelectedAndDismissPopup;
import com.gardelio.adapters.ShowAndDismissPopup;

import kotlin.collections.CollectionsKt;
import app.gcp.CalibrationViewModel;
import app.ixtanix.GenericPopout;
import checks.Preconditions2;
import ui.BackPressListener;

import java.util.ArrayList;

public final class MarkerPopupAction implements BackPressListener {
    public final RenteLixImageRecyclerViewAdapter adapter;
    public final RenteLixImageRecyclerViewAdapter.ImageViewHolder holder;

    public MarkerPopupAction(RenteLixImageRecyclerViewAdapter renteLixImageRecyclerViewAdapter, RenteLixImageRecyclerViewAdapter.ImageViewHolder imageViewHolder) {
        this.adapter = renteLixImageRecyclerViewAdapter;
        this.holder = imageViewHolder;
    }

    @Override
    public final void onPress() {
        RenteLixImageRecyclerViewAdapter renteLixImageRecyclerViewAdapter = this.adapter;
        RenteLixImageRecyclerViewAdapter.ImageViewHolder imageViewHolder = this.holder;
        Preconditions2.checkNotNullParameter(renteLixImageRecyclerViewAdapter, "this$0");
        Preconditions2.checkNotNullParameter(imageViewHolder, "$holder");
        // The index is set before the placement check, and that check passes no position of its
        // own.
        renteLixImageRecyclerViewAdapter.viewModel.imageIndex.setValue(imageViewHolder.getAdapterPosition());
        ArrayList arrayListOf = CollectionsKt.arrayListOf(new GenericPopout.PopupButtonView(renteLixImageRecyclerViewAdapter.context, new GenericPopout.PopupButtonData(R.string.gcp_marking_expand_image, R.drawable.ic_extend_minimap_svg, new MarkSelectedAndDismissPopup(renteLixImageRecyclerViewAdapter, imageViewHolder))));
        // The remove-mark button is added only when this lookup returns a placement; otherwise the
        // popup has the expand button alone.
        if (CalibrationViewModel.getPlacementFor(renteLixImageRecyclerViewAdapter.viewModel, null, null, 3) != null) {
            arrayListOf.add(new GenericPopout.PopupButtonView(renteLixImageRecyclerViewAdapter.context, new GenericPopout.PopupButtonData(R.string.gcp_marking_remove_mark, R.drawable.trash_multiselect, new ShowAndDismissPopup(renteLixImageRecyclerViewAdapter, imageViewHolder))));
        }
        GenericPopout genericPopout = new GenericPopout(renteLixImageRecyclerViewAdapter.context, arrayListOf);
        // The new popup replaces any popup reference the holder held before.
        imageViewHolder.popup = genericPopout;
        genericPopout.showAsDropDown(imageViewHolder.threeDotsLayout);
    }
}
