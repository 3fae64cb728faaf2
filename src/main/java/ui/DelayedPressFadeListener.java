/*
 * Touch listener that dims a view while pressed and tells a short tap from a hold: holding for 500
 * ms runs the action's long-press handler, while releasing before then calls the callback's
 * onPress. Presses are gated by ClickGuard, and each release or cancel clears its pending flag.
 */
package ui;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.actions.Action;

public final class DelayedPressFadeListener implements View.OnTouchListener{
    public final BackPressListener callback;
    public final Action action;
    public final long delayMillis;
    public float restingAlpha;
    /**
     * Set by the delayed check when the long press fires and reset on every release or cancel; it
     * suppresses onPress for that gesture.
     */
    public boolean fired;
    /**
     * Counts accepted presses; each delayed check captures its own number, so a check left over
     * from an earlier press does nothing.
     */
    private int pressCount;

    public DelayedPressFadeListener(BackPressListener callback,
                                    Action action) {
        this.callback = callback;
        this.action = action;
        this.delayMillis = 500L;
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
                    fired = false;
                    if (view != null) {
                        view.setAlpha(restingAlpha);
                    }
                    return true;
                }
            } else {
                // Clearing the pending flag also stops a still-queued delayed check, which
                // requires the flag to be set.
                ClickGuard.clickPending.set(false);
                if (!fired) {
                    this.callback.onPress();
                }
                
                fired = false;
                if (view != null) {
                    view.setAlpha(this.restingAlpha);
                }
                return true;
            }
        } else {
            if (ClickGuard.tryAcquire()) {
                Handler handler = new Handler(Looper.getMainLooper());
                final int press = ++pressCount;
                handler.postDelayed(() -> {
                    // Still held after the delay: the long-press action runs and the release no longer calls back.
                    if (press == pressCount && ClickGuard.clickPending.get() && !fired) {
                        fired = true;
                        DelayedPressFadeListener.this.action.onLongPress();
                    }
                }, delayMillis);
                if (view != null) {
                    // Read before dimming so the release restores the view's own alpha rather than
                    // 0.4.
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
