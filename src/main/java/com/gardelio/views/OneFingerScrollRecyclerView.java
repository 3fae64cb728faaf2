package com.gardelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class OneFingerScrollRecyclerView extends RecyclerView {

    public boolean canScroll = true;

    public OneFingerScrollRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final boolean getCanScroll() {
        return this.canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With two or more fingers down the list stops intercepting, so the gesture goes to its
        // children, until a later ACTION_UP or ACTION_CANCEL, or the next ACTION_DOWN.
        if ((event != null) && (event.getPointerCount() > 1)) {
            this.canScroll = false;
            return false;
        } else {
            if ((event != null) && ((event.getAction() == MotionEvent.ACTION_UP)
                    || (event.getAction() == MotionEvent.ACTION_CANCEL)
                    || (event.getAction() == MotionEvent.ACTION_DOWN))) {
                this.canScroll = true;
            }
        }
        // While scrolling is blocked every event passes through, even single-finger moves.
        if (!this.canScroll) {
            return false;
        } else if (super.onInterceptTouchEvent(event)) {
            return true;
        }

        return false;
    }

    public final void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

}
