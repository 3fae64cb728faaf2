/*
 * Runs after the tap delay. It restores the extend-GPS icon to full opacity, creates an RTK-type
 * Tooltip with the listener's context, stores it in the panel's tooltip field and shows it
 * anchored to the tapped view.
 */
package com.gardelio.views;

import android.view.View;

import tooltip.Tooltip;

public class ExtendGpsTipRunnable implements Runnable {
    public final ExtendGpsClickListener listener;
    public final View view;

    public ExtendGpsTipRunnable(ExtendGpsClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        listener.ixtaNix.extendGpsIcon.setAlpha(1f);
        listener.ixtaNix.tooltip = new Tooltip(listener.context, Tooltip.Type.RTK);
        listener.ixtaNix.tooltip.show(view);
    }
}
