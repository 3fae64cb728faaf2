/*
 * Callback that, given an Integer, recomputes the marking for one image row and applies it through
 * the adapter.
 */
package com.gardelio.adapters;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RefreshMarkingAtIndex extends Lambda implements Function1 {
    public final RenteLixImageRecyclerViewAdapter.ImageViewHolder holder;
    public final RenteLixImageRecyclerViewAdapter adapter;
    public RefreshMarkingAtIndex(RenteLixImageRecyclerViewAdapter adapter, RenteLixImageRecyclerViewAdapter.ImageViewHolder imageVH) {
        super(1);
        this.adapter = adapter;
        this.holder = imageVH;
    }

    @Override
    public Object invoke(Object value) {
        Integer it = (Integer) value;
        // The placement comes from the view model for the received value and this holder's current
        // position, and false is passed on unchanged to updateMarkPosition.
        RenteLixImageRecyclerViewAdapter.updateMarkPosition(this.holder, this.adapter, this.adapter.viewModel.getPlacement(it, this.holder.getPosition()), false);
        return Unit.INSTANCE;
    }
}
