/*
 * Toggles the ImageActivity toolbar between visible and gone on each click. It reaches the
 * activity through the view's image-click listener, which must be a MatrixUpdateListener owned by
 * an ImageActivity. With no listener set, the click does nothing.
 */
package com.gardelio.views;

import android.view.View;

import com.gardelio.activities.ImageActivity;

import app.listeners.MatrixUpdateListener;

public class OverlayToggleListener implements View.OnClickListener {
    
    public final TouchImageView view;
    
    public OverlayToggleListener(TouchImageView view) {
        this.view = view;
    }
    
    @Override
    public void onClick(View v) {
        TouchImageView.OnImageClickListener listener = view.imageClickListener;
        if (listener != null) {
            ImageActivity activity = (ImageActivity)((MatrixUpdateListener)listener).owner;
            if (activity.toolbar.getVisibility() == View.GONE) {
                activity.toolbar.setVisibility(View.VISIBLE);
            } else {
                activity.toolbar.setVisibility(View.GONE);
            }
        }
    }
    
}
