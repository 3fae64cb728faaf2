/*
 * Gesture listener that claims every down event, so a GestureDetector goes on to report the
 * gestures that follow.
 */
package app.ixtanix;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DownGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }
}
