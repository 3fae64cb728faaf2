/*
 * Countdown for the measuring phase that mirrors the remaining time on the bubble view's gauge and
 * timer text, then reports success to its measure listener.
 */
package com.gardelio.views.gcp;

import android.os.CountDownTimer;

public class MeasureCountDownTimer extends CountDownTimer {
    public final GCPBubbleView bubbleView;

    public MeasureCountDownTimer(GCPBubbleView bubbleView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.bubbleView = bubbleView;
    }

    @Override
    public void onFinish() {
        bubbleView.gauge.setValue(0);

        bubbleView.timerText.setText("0");

        GCPBubbleView.OnMeasureCompleteListener listener = bubbleView.measureListener;
        if (listener != null) {
            listener.onComplete(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        bubbleView.gauge.setValue((int) millisUntilFinished);
        // The seconds shown round up by adding one to the whole seconds left, so 2 500 ms left
        // shows 3.
        bubbleView.timerText.setText(new StringBuilder("").append(millisUntilFinished / 1000L + 1L).toString());
    }
}
