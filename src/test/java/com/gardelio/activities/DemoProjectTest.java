package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cloud.stub.CloudStub;

import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The demo project that the project list fetches from the cloud when it is online. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DemoProjectTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStub cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudHost.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void aDemoTheCloudDoesNotListEndsTheDownloadAndLeavesTheListIdle() throws Exception {
        ProjectsActivity activity = (ProjectsActivity) AppLauncher.start(new Intent(context, ProjectsActivity.class));

        long end = System.currentTimeMillis() + 10_000;
        while (activity.demoProgressDialog != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNull(activity.demoProgressDialog);
        // The project list asked the cloud for the demo project's storage credentials.
        assertTrue(cloud.requests().toString(), cloud.requests().stream()
                .anyMatch(r -> r.startsWith("GET /project/api/v3/projects/1066298/s3_credentials/")));
        // The folder made for the demo holds no photo.
        File[] folders = activity.projectsDirectory.listFiles();
        assertEquals(1, folders.length);
        assertEquals(0, folders[0].list((dir, name) -> name.endsWith(".jpg")).length);
    }
}
