/*
 * Action that deletes a placement through the view model and then closes the image row's popup, if
 * there is one.
 */
package com.gardelio.adapters;

import android.widget.PopupWindow;

import app.gcp.CalibrationViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowAndDismissPopup extends Lambda implements Function0 {
    public final RenteLixImageRecyclerViewAdapter adapter;
    public final RenteLixImageRecyclerViewAdapter.ImageViewHolder holder;
    public ShowAndDismissPopup(RenteLixImageRecyclerViewAdapter adapter, RenteLixImageRecyclerViewAdapter.ImageViewHolder imageVH) {
        super(0);
        this.adapter = adapter;
        this.holder = imageVH;
    }

    @Override
    public Object invoke() {
        // The deletion always runs before the popup is checked and does not depend on the popup's
        // state; 0, 0 and 3 are passed to deletePlacement exactly as given.
        CalibrationViewModel.deletePlacement(this.adapter.viewModel, 0, 0, 3);
        PopupWindow popup = this.holder.popup;
        if (popup != null) {
            popup.dismiss();
        }
        return Unit.INSTANCE;
    }
}
