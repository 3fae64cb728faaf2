package com.gardelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.touch.SwitchTouchListener;

/**
 * Transparent overlay that blocks input to the views below it. While disableUI is true every
 * touch on it is consumed; hideOverlay lets touches through again and hides it.
 */
public class DisableUIOverlay extends View
{
    public static final int DEFAULT_VALUE = 0;

    /**
     * Set by the hosts when they show the overlay.
     */
    public boolean disableUI = false;

    public DisableUIOverlay(Context context)
    {
        this(context, null);
    }

    public DisableUIOverlay(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DisableUIOverlay(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Any kind other than 0 makes SwitchTouchListener answer with disableUI.
        setOnTouchListener(new SwitchTouchListener(this, 1));
    }

    /**
     * Stops blocking input and removes the overlay from view.
     */
    public final void hideOverlay()
    {
        disableUI = false;
        setVisibility(View.GONE);
    }
}
