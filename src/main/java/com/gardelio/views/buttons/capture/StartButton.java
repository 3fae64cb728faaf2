/*
 * Capture button with a started flag, which reset clears while restoring the idle look.
 */
package com.gardelio.views.buttons.capture;

import android.content.Context;
import android.util.AttributeSet;

import com.gardelio.R;

public class StartButton extends CaptureButton{

    public boolean started = false;

    public StartButton(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);

        reset();
    }

    /**
     * Zero width and height collapse the icon view.
     */
    public void reset(){
        setIcon(0,0, R.drawable.square_white);
        started = false;
    }
}
