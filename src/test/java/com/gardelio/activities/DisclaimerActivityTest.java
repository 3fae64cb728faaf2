package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import app.prefs.AppPreferences;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The start: the launcher opens the disclaimer gate, which goes on to the capture screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DisclaimerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity startFromLauncher() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = AppLauncher.start(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    @Test
    public void acceptIsEnabledAtTheBottomAndOpensTheCaptureScreen() {
        Activity activity = startFromLauncher();
        assertTrue(activity instanceof DisclaimerActivity);
        TextView text = activity.findViewById(R.id.textview_disclaimer_text);
        assertTrue(text.getText().length() > 0);
        Button accept = activity.findViewById(R.id.button_disclaimer_accept);
        assertFalse(accept.isEnabled());

        ScrollView scroll = activity.findViewById(R.id.scrollview_disclaimer);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // On a device the next frame tells the scroll listeners; the host draws no frames, so the
        // test does that step.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(accept.isEnabled());

        accept.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, AppPreferences.INSTANCE.getIntPref(AppPreferences.INSTANCE.disclaimerVersion, context));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedAcceptanceGoesStraightOn() {
        AppPreferences.INSTANCE.setIntPref(AppPreferences.INSTANCE.disclaimerVersion, 1, context);
        Activity activity = startFromLauncher();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
