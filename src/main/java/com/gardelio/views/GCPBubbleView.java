/*
 * Level-style view: accelerometer readings are smoothed and turned into a bubble offset inside a
 * box. The bubble turns green while it sits in a small central window, which starts a stable
 * timer, and leaving the window cancels that timer. The listener is registered in the constructor,
 * dropped on detach and registered again on attach, with sensorRegistered keeping it from being
 * added twice. setTimerInSeconds sets the countdown length shown in the gauge and the text, and
 * finishMeasurement sets finished, which stops all further bubble updates.
 */
package com.gardelio.views;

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

public class GCPBubbleView extends LinearLayout implements SensorEventListener {

    public CustomGauge gauge;

    public ImageView bubbleImage;

    public View bubbleView;

    public ConstraintLayout.LayoutParams bubbleLayoutParams;

    /**
     * Edge length of the bubble's box in pixels, from 100 dp; bubble margins are scaled against
     * it.
     */
    public float bubbleSizePx;

    /**
     * Holds the running stable timer, or null while the bubble is outside the central window; the
     * null check keeps at most one from being started.
     */
    public CountDownTimer stableTimer = null;

    /**
     * Countdown length in seconds; the gauge works in milliseconds, so it is multiplied by 1000
     * wherever it reaches the gauge.
     */
    public int timerInSeconds = 10;

    public TextView timerText;

    public CountDownTimer measureTimer;

    /**
     * While true, a green bubble still changes colour but no new stable timer is started.
     */
    public boolean timerBlocked = false;

    /**
     * Once true, onSensorChanged ignores every reading, so the bubble freezes where it was.
     */
    public boolean finished = false;

    public GCPBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GCPBubbleView.inflate(context, R.layout.gcp_bubble_view, this);

        this.gauge = this.findViewById(R.id.progressbar_gcp_measure_gcp);
        this.bubbleImage = this.findViewById(R.id.imageview_bubble_gcp_bubble_view);
        this.timerText = this.findViewById(R.id.textview_gcp_timer);

        this.bubbleView = this.findViewById(R.id.view_bubble_gcp_bubble_view);
        this.bubbleLayoutParams = (ConstraintLayout.LayoutParams) bubbleView.getLayoutParams();

        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The sampling period is in microseconds, so 50000 gives about 20 readings per second.
        // Registration happens when the view is built, and again when it is reattached after a detach.
        sensorRegistered = mSensorManager.registerListener(this, accelerometer, 50000);

        // Converts 100 dp to pixels for the current display, for example 200 px at a density of
        // 2.0.
        this.bubbleSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
    }

    /**
     * Stops the measurement: later sensor events are ignored, any measure timer is cancelled, and
     * the gauge end is set to the countdown in milliseconds, such as 10000 for the default 10
     * seconds.
     */
    public void finishMeasurement() {
        this.finished = true;
        if (measureTimer != null){
            measureTimer.cancel();
        }
        gauge.setEndValue(timerInSeconds * 1000);
    }

    public float[] smoothedValues = {0f, 0f, 0f};

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && !this.finished) {
            // Exponential smoothing keeps 70% of the previous value and adds 30% of the new
            // reading; from 0 with a steady 9.8 reading, the first event gives 2.94 and the value
            // only approaches 9.8 over several events.
            this.smoothedValues[0] = 0.7f * this.smoothedValues[0] + 0.3f * event.values[0];
            this.smoothedValues[1] = 0.7f * this.smoothedValues[1] + 0.3f * event.values[1];
            this.smoothedValues[2] = 0.7f * this.smoothedValues[2] + 0.3f * event.values[2];

            float x, y;
            // Chooses which two smoothed axes drive the bubble: orientation 2 uses values[1] and
            // values[2], while 1 and every other value use values[0] and values[2].
            switch (orientation) {
                case 1:
                    // Each axis is shifted by 10 and scaled by 9, so a smoothed value from -10 to
                    // 10 maps to 0 to 180, and 0 lands at 90.
                    x = (this.smoothedValues[0] + 10) * 9;
                    y = (this.smoothedValues[2] + 10) * 9;
                    break;
                case 2:
                    x = (this.smoothedValues[1] + 10) * 9;
                    y = (this.smoothedValues[2] + 10) * 9;
                    break;
                default:
                    x = (this.smoothedValues[0] + 10) * 9;
                    y = (this.smoothedValues[2] + 10) * 9;
                    break;
            }

            // The position is treated as a percentage of bubbleSizePx: with x = 90 and a 200 px
            // box, the left margin is 180 px.
            this.bubbleLayoutParams.leftMargin = (int) (x * bubbleSizePx / 100);
            this.bubbleLayoutParams.topMargin = (int) (y * bubbleSizePx / 100);

            this.bubbleView.setLayoutParams(bubbleLayoutParams);

            // The green window is 85 to 95 exclusive on both axes, which is a smoothed value
            // strictly between about -0.56 and 0.56 around zero, since 5 / 9 ≈ 0.56.
            if (x < 95 && x > 85 && y < 95 && y > 85) {
                this.bubbleImage.setBackgroundResource(R.drawable.ic_gcp_circle_bubble_green);
                // Starts a timer only when none is running and starting is not blocked, so staying
                // green does not restart it on every reading.
                if (stableTimer == null && !timerBlocked) {
                    stableTimer = new BubbleStableTimer(this, 1000, 1000).start();
                }
            } else {
                this.bubbleImage.setBackgroundResource(R.drawable.ic_gcp_circle_bubble_red);
                // Leaving the window cancels the timer and clears the field, so the next time the
                // bubble is green a fresh timer starts.
                if (stableTimer != null) {
                    stableTimer.cancel();
                }
                stableTimer = null;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private boolean sensorRegistered = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skips registration when the constructor's registration succeeded. registerListener
        // returns false on failure, so a failed attempt leaves the flag false and is tried again
        // here.
        if (!sensorRegistered) {
            SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            sensorRegistered = sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 50000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        sensorRegistered = false;
    }

    public int orientation = 2;

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Shows the seconds as text and sets the gauge value in milliseconds, for example 10 gives
     * "10" and 10000.
     */
    public void setTimerInSeconds(int seconds) {
        this.timerInSeconds = seconds;
        this.timerText.setText(seconds + "");
        gauge.setValue(this.timerInSeconds * 1000);
    }

    public MeasureListener callback = null;

    public MeasureListener listener;

    /**
     * Callback type with a single boolean result, matching the two MeasureListener fields above.
     */
    public interface MeasureListener {
        void onFinished(boolean result);
    }
}
