/*
 * Dims the save button to half opacity, then saves the point 100 ms later on the calling thread's
 * looper so the dimming shows first; the alpha is not restored here.
 */
package com.gardelio.views;

import android.os.Handler;
import android.view.View;


public class PressFeedbackListener implements View.OnClickListener {
    
    public final GcpEditLocalPoint point;
    
    public PressFeedbackListener(GcpEditLocalPoint point) {
        this.point = point;
    }
    
    @Override
    public void onClick(View v) {
        point.saveButton.setAlpha(0.5f);
        Handler handler = new Handler();
        handler.postDelayed(
                // Saves the entered point once the press feedback has shown.
                () -> point.savePoint(),
                100L
        );
    }
    
}
