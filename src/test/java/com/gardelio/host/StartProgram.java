package com.gardelio.host;

import android.app.Activity;

import cloud.stub.CloudStub;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
            Thread.sleep(1000);
            System.out.println("Cloud replacement received: " + cloud.requests());
        } finally {
            cloud.stop();
        }
    }
}
