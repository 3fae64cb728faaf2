package com.gardelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.Button;
import android.widget.ScrollView;

import cloud.stub.CloudStub;

import com.gardelio.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command: {@code mvn -B test -Dtest=StartProgram}. It starts the program from
 * the launcher with the cloud's local replacement (CloudHost) running, prints which activity shows,
 * saves that screen as target/start.png and lists what the replacement received. The test run
 * leaves it out (surefire excludes it); -Dtest names it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartProgram {
    @Test
    public void start() throws Exception {
        CloudStub cloud = CloudHost.start();
        System.out.println("Cloud replacement: " + cloud.address());
        try {
            Activity shown = AppLauncher.launch();
            File png = AppLauncher.screenshot(shown, new File("target/start.png"));
            System.out.println("Showing: " + shown.getClass().getName() + " (screen saved to " + png + ")");
            Button accept = shown.findViewById(R.id.button_disclaimer_accept);
            if (accept != null) {
                // The user reads the disclaimer to its end, accepts it, and answers the capture
                // screen's permission prompts with yes.
                ScrollView scroll = shown.findViewById(R.id.scrollview_disclaimer);
                scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
                ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                accept.performClick();
                Activity next = AppLauncher.follow(shown);
                File capture = AppLauncher.screenshot(next, new File("target/start-accepted.png"));
                System.out.println("Accepted, showing: " + next.getClass().getName() + " (screen saved to " + capture + ")");
            }
            Thread.sleep(1000);
            System.out.println("Cloud replacement received: " + cloud.requests());
        } finally {
            cloud.stop();
        }
    }
}
