/*
 * Callback that takes the selected index and shows or clears a highlight drawable on one image
 * row's container, by comparing that index with the position of the holder it was built for.
 */
package com.gardelio.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.gardelio.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HighlightSelectedItem extends Lambda implements Function1 {
    public final RenteLixImageRecyclerViewAdapter.ImageViewHolder holder;
    public final RenteLixImageRecyclerViewAdapter adapter;
    public HighlightSelectedItem(RenteLixImageRecyclerViewAdapter.ImageViewHolder imageVH, RenteLixImageRecyclerViewAdapter adapter) {
        super(1);
        this.holder = imageVH;
        this.adapter = adapter;
    }

    @Override
    public Object invoke(Object value) {
        Integer selGCP = (Integer) value;

        FrameLayout imageContainer = this.holder.imageContainer;
        int position = this.holder.getPosition();
        Drawable highlight;
        // The null check has to come first because the comparison unboxes selGCP; with 3 selected,
        // the holder at 3 gets the highlight and a holder at 5 gets none.
        if (selGCP != null && selGCP == position) {
            Context boxStore = this.adapter.context;
            highlight = ContextCompat.getDrawable(boxStore, R.drawable.marking_image_highlight);
        } else {
            highlight = null;
        }

        // Setting null also removes any highlight this view was showing before.
        imageContainer.setForeground(highlight);
        return Unit.INSTANCE;
    }
}
