/*
 * Callback that reacts to a HashMap value by recomputing one image row's marking from the view
 * model and applying it through the adapter.
 */
package com.gardelio.adapters;

import app.gcp.CalibrationViewModel;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RefreshMarkingsFromMap extends Lambda implements Function1 {
    public final RenteLixImageRecyclerViewAdapter.ImageViewHolder holder;
    public final RenteLixImageRecyclerViewAdapter adapter;
    public RefreshMarkingsFromMap(RenteLixImageRecyclerViewAdapter adapter, RenteLixImageRecyclerViewAdapter.ImageViewHolder imageVH) {
        super(1);
        this.adapter = adapter;
        this.holder = imageVH;
    }

    @Override
    public Object invoke(Object value) {
        // Any value that is not a HashMap makes this cast throw ClassCastException.
        HashMap it = (HashMap) value;
        // The lookup uses only this holder's position, with null and 1 passed as the other
        // arguments.
        RenteLixImageRecyclerViewAdapter.updateMarkPosition(this.holder, this.adapter, CalibrationViewModel.getPlacementFor(this.adapter.viewModel, null, this.holder.getPosition(), 1), false);
        return Unit.INSTANCE;
    }
}
