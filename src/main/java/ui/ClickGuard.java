/*
 * App-wide press debounce over static state shared by every touch listener; clickPending stays set
 * until a listener clears it on release or cancel.
 */
package ui;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class ClickGuard {
    private static final long DEBOUNCE_TIME = 300L;
    public static final ClickGuard instance = null;
    public static AtomicLong lastClickTime = new AtomicLong(0L);
    public static AtomicBoolean clickPending = new AtomicBoolean(false);
    
    public static final boolean tryAcquire() {
        long now = SystemClock.elapsedRealtime();
        boolean intervalOk = now - lastClickTime.longValue() > DEBOUNCE_TIME;
        // Recorded even on rejection, so taps at 1000, 1200 and 1400 ms each see only a 200 ms
        // gap.
        lastClickTime.set(now);

        boolean alreadyPending = clickPending.get();
        boolean shouldFire = intervalOk && !alreadyPending;

        if (shouldFire) { 
            clickPending.set(true);
        }
        
        return shouldFire;
    }
    
}
