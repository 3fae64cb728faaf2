package com.gardelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A square layout whose side is set by the height constraint; the parent's width constraint is
 * ignored.
 */
public final class SquareRelativeLayout
extends RelativeLayout {
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is used for both dimensions to keep the layout square
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    public SquareRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
