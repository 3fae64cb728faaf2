/*
 * Drives the bubble view with simulated accelerometer readings through Robolectric's shadow sensor
 * manager and checks its colour and its stability reports. Each test sets an orientation, holds
 * the phone at one reading, then advances the main looper by a second so the one-second stable
 * timer can run. The readings sit just either side of the 5/9 m/s² bound: 0.5 is inside and 0.6 is
 * outside.
 */
package com.gardelio.views.gcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.gardelio.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The levelling bubble of a point measurement: the phone counts as level while the filtered
 * accelerometer keeps the bubble inside the centre square (each used axis within 5/9 m/s² of 0),
 * and a second of that reports it stable.
 */
@RunWith(RobolectricTestRunner.class)
public class GCPBubbleViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects every value the view passes to stableListener, in order. A test that expects
     * exactly one report compares the list with List.of(true).
     */
    private final List<Boolean> stable = new ArrayList<>();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private GCPBubbleView bubble;

    @Before
    public void phoneWithAnAccelerometer() {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        bubble = new GCPBubbleView(context, null);
        bubble.stableListener = stable::add;
    }

    /** The phone held still for a while: enough readings for the low-pass filter to settle. */
    private void hold(float x, float y, float z) {
        for (int i = 0; i < 40; i++) {
            sensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
        }
    }

    private int bubbleDrawable() {
        // Reads back the resource id the background drawable was created from, so a colour check
        // compares plain ints against R.drawable ids.
        return shadowOf(bubble.bubbleImage.getBackground()).getCreatedFromResId();
    }

    @Test
    public void uprightInPortraitJustInsideTheSquareIsStableAfterASecond() {
        bubble.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        // In portrait, y carries gravity. x at 0.5 is under 5/9 ≈ 0.556, and z at -0.5 is also
        // within that bound.
        hold(0.5f, 9.78f, -0.5f);
        // Advances the looper by the full second that the stable timer waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(R.drawable.ic_gcp_circle_bubble_green, bubbleDrawable());
        assertEquals(List.of(true), stable);
        assertTrue(bubble.stableTimerDone);
    }

    @Test
    public void tiltedJustPastTheSquareIsNeverStable() {
        bubble.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        // 0.6 lies just past 5/9, so the bubble turns red and no timer is ever created, even after
        // a second of looper time.
        hold(0.6f, 9.78f, 0.0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(R.drawable.ic_gcp_circle_bubble_red, bubbleDrawable());
        assertNull(bubble.stableTimer);
        assertTrue(stable.isEmpty());
    }

    @Test
    public void inLandscapeTheYAxisIsLevelledInsteadOfTheX() {
        bubble.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        hold(9.78f, 0.6f, 0.0f);
        // This is checked before any looper time passes, so the colour must change as soon as the
        // readings arrive.
        assertEquals(R.drawable.ic_gcp_circle_bubble_red, bubbleDrawable());

        // Moving y to 0.5 brings the bubble inside the square. In landscape, x carries gravity.
        hold(9.78f, 0.5f, 0.0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(R.drawable.ic_gcp_circle_bubble_green, bubbleDrawable());
        assertEquals(List.of(true), stable);
    }
}
