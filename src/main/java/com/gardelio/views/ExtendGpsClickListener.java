/*
 * Handles taps on the panel's extend-GPS icon: it passes the icon and 0.5 alpha to EndIconUtils,
 * then schedules ExtendGpsTipRunnable 200 ms later on the returned object.
 */
package com.gardelio.views;

import android.content.Context;
import android.view.View;

import app.textfield.endicon.EndIconUtils;

public class ExtendGpsClickListener implements View.OnClickListener {
    public final IxtaNix ixtaNix;
    public final Context context;

    public ExtendGpsClickListener(IxtaNix ixtaNix, Context context) {
        this.ixtaNix = ixtaNix;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        EndIconUtils.createHandlerWithAlpha(ixtaNix.extendGpsIcon, 0.5f).postDelayed(new ExtendGpsTipRunnable(this,v), 200);
    }
}
