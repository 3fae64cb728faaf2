/*
 * Touch listener that dims a view while pressed and calls the callback's onPress on release, with
 * presses gated by ClickGuard so overlapping or rapid taps are dropped.
 */
package ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class PressFadeListener implements View.OnTouchListener {
    public final BackPressListener callback;
    public float restingAlpha;
    
    public PressFadeListener(BackPressListener callback) {
        this.callback = callback;
        this.restingAlpha = 1.0F;
    }
    
    @Override
    public boolean onTouch(View view,
                           MotionEvent motionEvent) {
        Integer action = (motionEvent != null) ? motionEvent.getAction() : null;
        
        if ((action == null) || (action != MotionEvent.ACTION_DOWN)) {
            if ((action == null) || (action != MotionEvent.ACTION_UP)) {
                if ((action == null) || (action != MotionEvent.ACTION_CANCEL)) {
                    return false;
                } else {
                    ClickGuard.clickPending.set(false);
                    if (view != null) {
                        view.setAlpha(restingAlpha);
                    }
                    return true;
                }
            } else {
                // onPress runs before the pending flag is cleared, so any press attempted during
                // the callback is still refused.
                this.callback.onPress();
                ClickGuard.clickPending.set(false);
                // Restarting the debounce clock at release means the next press must come more
                // than 300 ms after lifting, not after the previous press.
                ClickGuard.lastClickTime.set(SystemClock.elapsedRealtime());
                if (view != null) {
                    view.setAlpha(this.restingAlpha);
                }
                return true;
            }
        } else {
            if (ClickGuard.tryAcquire()) {
                if (view != null) {
                    // Saved before dimming to 0.4 so release or cancel restores the original
                    // alpha.
                    restingAlpha = view.getAlpha();
                }
                if (view != null) {
                    view.setAlpha(0.4F);
                }
                return true;
            } else {
                return false;
            }
        }
    }
    
}
