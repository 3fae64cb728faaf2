/*
 * Delayed half of the GPS extend click. It reads the state view and the context through the
 * listener that posted it.
 */
package com.gardelio.views;

import android.view.View;

import animation.SourceAnimation;

public class GPSClickRunnable implements Runnable {
    public final GPSClickListener listener;
    public final View view;

    public GPSClickRunnable(
            GPSClickListener listener,
            View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        this.listener.state.extendButton.setAlpha(1.0f);
        // Brings the button back to full opacity, then replaces any earlier gpsAnimation reference
        // with a new GPS source animation started on the clicked view.
        this.listener.state.gpsAnimation = new SourceAnimation(this.listener.context,
                SourceAnimation.Source.GPS);
        this.listener.state.gpsAnimation.start(view);
    }
}
