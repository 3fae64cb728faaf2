/*
 * Click handler for the GPS extend button. It dims the button through EndIconUtils and posts a
 * GPSClickRunnable that restores it and starts the GPS animation.
 */
package com.gardelio.views;

import android.content.Context;
import android.view.View;

import app.textfield.endicon.EndIconUtils;

public class GPSClickListener implements View.OnClickListener {
    public final GPSState state;
    public final Context context;

    public GPSClickListener(
            GPSState state,
            Context context) {
        this.state = state;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The helper is given the extend button and 0.5 alpha, and the runnable is posted to run
        // 200 ms later.
        EndIconUtils.createHandlerWithAlpha(GPSClickListener.this.state.extendButton, 0.5f).postDelayed(new GPSClickRunnable(this, view), 200);
    }
}
