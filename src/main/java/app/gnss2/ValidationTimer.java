/*
 * Reports a validation timeout: when the countdown ends without being cancelled, the listener
 * receives INVALID_UNKNOWN. Ticks do nothing.
 */
package app.gnss2;

import android.os.CountDownTimer;

import app.tasks.ExecutorRunnable;

public class ValidationTimer extends CountDownTimer {
    public final ConnectionManager.ValidationListener listener;

    public ValidationTimer(ConnectionManager c, long millisInFuture, long countDownInterval,
                           ConnectionManager.ValidationListener l) {
        // Cancel the timer before it runs out to suppress the timeout result.
        super(millisInFuture, countDownInterval);
        this.listener = l;
    }

    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
        ((ExecutorRunnable) this.listener).onValidationResult(ConnectionManager.ValidationResult.INVALID_UNKNOWN);
    }
}
