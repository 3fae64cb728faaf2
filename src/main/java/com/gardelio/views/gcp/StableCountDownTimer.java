/*
 * One-shot timer for the stability second; only its finish acts, marking stability done and
 * handing over to the measuring countdown.
 */
package com.gardelio.views.gcp;

import android.os.CountDownTimer;

public class StableCountDownTimer extends CountDownTimer {

    public final GCPBubbleView bubbleView;

    public StableCountDownTimer(GCPBubbleView bubbleView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.bubbleView = bubbleView;
    }

    @Override
    public void onFinish() {
        bubbleView.stableTimerDone = true;

        bubbleView.gauge.setEndValue(bubbleView.timerSeconds * 1_000);

        // Stored in countDownTimer so stopMeasuring can cancel it; it ticks every 10 ms, and the
        // gauge end value is set first so the countdown starts on the right scale.
        bubbleView.countDownTimer = new MeasureCountDownTimer(bubbleView, bubbleView.timerSeconds * 1_000L, 10).start();

        GCPBubbleView.OnMeasureCompleteListener listener = bubbleView.stableListener;
        if (listener != null) {
            listener.onComplete(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) { /* ignored */ }
}
