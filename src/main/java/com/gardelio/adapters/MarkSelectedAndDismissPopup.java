package com.gardelio.adapters;

import android.widget.PopupWindow;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MarkSelectedAndDismissPopup extends Lambda implements Function0 {
    public final RenteLixImageRecyclerViewAdapter adapter;
    public final RenteLixImageRecyclerViewAdapter.ImageViewHolder holder;
    public MarkSelectedAndDismissPopup(RenteLixImageRecyclerViewAdapter adapter, RenteLixImageRecyclerViewAdapter.ImageViewHolder imageVH) {
        super(0);
        this.adapter = adapter;
        this.holder = imageVH;
    }

    @Override
    public Object invoke() {
        // Hands Boolean.TRUE to the view model's expandImageRequested before closing the popup. A null
        // popup leaves this call as the only effect.
        this.adapter.viewModel.expandImageRequested.setValue(Boolean.TRUE);
        PopupWindow popup = this.holder.popup;
        if (popup != null) {
            popup.dismiss();
        }
        return Unit.INSTANCE;
    }
}
