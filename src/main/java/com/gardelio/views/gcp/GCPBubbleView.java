/*
 * Spirit-level view that moves a bubble from filtered accelerometer readings and drives a
 * two-stage countdown. When the bubble stays inside the centre square, onSensorChanged starts a
 * one-second StableCountDownTimer; its finish starts a MeasureCountDownTimer stored in
 * countDownTimer, and each timer reports through its own listener field. Both timers write
 * directly into this view's public gauge, timer text and state fields, and stopMeasuring sets
 * locked so later sensor events are ignored.
 */
package com.gardelio.views.gcp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import pl.pawelkleczkowski.customgauge.CustomGauge;
import android.content.res.Configuration;

public class GCPBubbleView extends LinearLayout implements SensorEventListener {

    public  interface OnMeasureCompleteListener { void onComplete(boolean success); }
    /* ---------------- UI refs ---------------- */
    public CustomGauge gauge;
    public ImageView bubbleImage;
    public View bubbleView;
    public TextView timerText;
    public ConstraintLayout.LayoutParams bubbleLayoutParams;

    /* ---------------- state ---------------- */
    public CountDownTimer countDownTimer;
    public CountDownTimer stableTimer = null;

    /**
     * Length of the measuring countdown in seconds; the gauge works in milliseconds, so it is
     * multiplied by 1 000 wherever it is applied.
     */
    public int timerSeconds = 10;
    /**
     * Set once the stability second has elapsed; nothing in this view clears it, so a second
     * stability timer is not started for this view.
     */
    public boolean stableTimerDone = false;
    public boolean locked = false;

    public int orientation = Configuration.ORIENTATION_LANDSCAPE;
    public OnMeasureCompleteListener measureListener;   // fires when the measuring countdown finishes
    public OnMeasureCompleteListener stableListener = null; // fires after the bubble stayed centred for 1 s

    /** low-pass–filtered accelerometer (x,y,z). */
    public float[] filteredAccel = new float[]{0, 0, 0};

    /** pixel scale for the bubble's margins */
    public float maxOffsetPx;

    public GCPBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gcp_bubble_view, this);

        gauge = findViewById(R.id.progressbar_gcp_measure_gcp);
        bubbleImage = findViewById(R.id.imageview_bubble_gcp_bubble_view);
        bubbleView = findViewById(R.id.view_bubble_gcp_bubble_view);
        timerText = findViewById(R.id.textview_gcp_timer);

        bubbleLayoutParams = (ConstraintLayout.LayoutParams) bubbleView.getLayoutParams();

        // Registered when the view is built, and again when it is reattached after a detach.
        registerSensor();

        // 100 dp in pixels
        maxOffsetPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100.0f, getResources().getDisplayMetrics());
    }

    /**
     * Tracks whether the listener is registered, so onAttachedToWindow does not register again
     * after the constructor already has.
     */
    private boolean sensorRegistered;

    private void registerSensor() {
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Registration asks for a 50 ms sampling period; the result is false when registration
        // fails, which leaves the flag off so the next attach tries again.
        sensorRegistered = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 50000); // 50 000 us
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!sensorRegistered) {
            registerSensor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
        sensorRegistered = false;
        super.onDetachedFromWindow();
    }

    /* ---------------- public API ---------------- */

    public void stopMeasuring() {
        locked = true;
        if (countDownTimer != null) countDownTimer.cancel();
        gauge.setEndValue(timerSeconds * 1_000);
    }

    public void setTimerInSeconds(int s) {
        timerSeconds = s;
        timerText.setText(String.valueOf(s));
        // Shows the full time as the gauge value, the starting point from which
        // MeasureCountDownTimer counts down.
        gauge.setValue(s * 1_000);
    }

    @Override
    public void setOrientation(int o) { orientation = o; }

    /* ---------------- accelerometer ---------------- */

    @Override public void onAccuracyChanged(Sensor s, int a) { /* unused */ }

    @Override public void onSensorChanged(SensorEvent ev) {
        if (ev.sensor.getType() != Sensor.TYPE_ACCELEROMETER || locked) return;

        // ultra‑simple low‑pass filter (α ≈ 0.3)
        final float ALPHA = 0.3f;
        // Each axis keeps 30% of the new reading and 70% of the previous value, so a sudden step
        // reaches about 66% after three events.
        filteredAccel[0] = ALPHA * ev.values[0] + (1 - ALPHA) * filteredAccel[0]; // x
        filteredAccel[1] = ALPHA * ev.values[1] + (1 - ALPHA) * filteredAccel[1]; // y
        filteredAccel[2] = ALPHA * ev.values[2] + (1 - ALPHA) * filteredAccel[2]; // z

        // map accel ±10 m/s² → 0‑180, 90 being level
        float gX, gY;
        // Landscape uses the y axis for left-right; any other orientation uses the negated x axis.
        // Example: a reading of 0 gives (0+10)*9 = 90, the level value, and +10 gives 180.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gX = (+filteredAccel[1] + 10f) * 9.0f;   // x ← y‑axis
            gY = (+filteredAccel[2] + 10f) * 9.0f;   // y ← z‑axis
        } else {
            gX = (-filteredAccel[0] + 10f) * 9.0f;   // x ← x‑axis (inv)
            gY = (+filteredAccel[2] + 10f) * 9.0f;   // y ← z‑axis
        }

        // convert to px and move bubble
        bubbleLayoutParams.leftMargin  = (int) (maxOffsetPx * gX / 100f);
        // Margins scale g by maxOffsetPx/100, so level (90) places the bubble 0.9 * 100 dp = 90 dp
        // from the left and the top.
        bubbleLayoutParams.topMargin   = (int) (maxOffsetPx * gY / 100f);
        bubbleView.setLayoutParams(bubbleLayoutParams);

        // start/stop 1‑second stability timer while the bubble is inside the centre square
        boolean inside = (gX < 95f && gX > 85f && gY < 95f && gY > 85f);
        // The open square 85..95 matches filtered readings between about -0.56 and +0.56 m/s² on
        // both mapped axes. While inside, a timer starts only if none is running and the stability
        // second has not passed yet; leaving the square cancels and drops the timer, so
        // re-entering starts a fresh second.
        if (inside) {
            bubbleImage.setBackgroundResource(R.drawable.ic_gcp_circle_bubble_green);
            if (stableTimer == null && !stableTimerDone) {
                stableTimer = new StableCountDownTimer(this, 1_000, 1_000).start();
            }
        } else {
            bubbleImage.setBackgroundResource(R.drawable.ic_gcp_circle_bubble_red);
            if (stableTimer != null) { stableTimer.cancel(); }
            stableTimer = null;
        }
    }
}
