/*
 * Robolectric tests of the projects list fetching the demo project from a cloud stub, which is
 * started before each test and stopped after it. The LaidDemo helpers put the demo's metadata and
 * photos into the stub. downloadByList opens the list and returns once the download has ended.
 * Each test then checks the single folder under projectsDirectory and the stub's request log. The
 * cases are a full download shown in the list, a photo that is refused until the app asks for it
 * again, and a demo the cloud does not list.
 */
package com.gardelio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cloud.stub.CloudStub;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;
import com.gardelio.host.LaidDemo;

import java.io.File;
import java.nio.file.Files;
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
    public void theListDownloadsTheDemoProjectTheCloudHoldsAndShowsIt() throws Exception {
        // The metadata declares one image, matching the single photo added below.
        byte[] metadata = LaidDemo.metadata(",\"initial_image_count\":1");
        org.json.JSONObject demo = LaidDemo.hold(cloud, context, metadata);
        byte[] image = LaidDemo.image(7);
        // Stored under the demo's ID, so the list's fetch finds it at the demo's storage path.
        cloud.addPhoto(LaidDemo.ID, "Image_000001.jpg", image);

        ProjectsActivity activity = LaidDemo.downloadByList(context, cloud);
        // The dialog is cleared once the download has ended.
        assertNull(activity.demoProgressDialog);
        // The demo's folder holds what the cloud holds, fetched from S3 through the transfer utility.
        File[] folders = activity.projectsDirectory.listFiles();
        assertEquals(1, folders.length);
        assertArrayEquals(metadata, Files.readAllBytes(new File(folders[0], "projectMetadata.json").toPath()));
        assertArrayEquals(image, Files.readAllBytes(new File(folders[0], "Image_000001.jpg").toPath()));
        // The request log shows that the photo was fetched at the path built from the demo's
        // bucket_name and s3_base_path.
        assertTrue(cloud.requests().toString(), cloud.requests().contains("GET /" + demo.getString("bucket_name")
                + "/" + demo.getString("s3_base_path") + "/Image_000001.jpg"));
        // The list shows the demo under its name.
        activity.projectsRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measuring and laying out by hand at 1080 x 1920 makes the recycler bind its row at
        // position 0 without a real window.
        activity.projectsRecycler.layout(0, 0, 1080, 1920);
        assertEquals(1, activity.projectsAdapter.getItemCount());
        View row = activity.projectsRecycler.getLayoutManager().findViewByPosition(0);
        assertEquals("Demo quarry", ((TextView) row.findViewById(R.id.projectNameTextView)).getText().toString());
    }

    @Test
    public void aFileTheCloudRefusesBeforeAnyByteIsAskedForAgainUntilItArrives() throws Exception {
        org.json.JSONObject demo = LaidDemo.hold(cloud, context, LaidDemo.metadata(",\"initial_image_count\":1"));
        byte[] image = LaidDemo.image(7);
        // The exact request line that the stub records for the photo; the thread below counts
        // these lines.
        String get = "GET /" + demo.getString("bucket_name") + "/" + demo.getString("s3_base_path") + "/Image_000001.jpg";
        // The first photo reaches the cloud only once the app has asked for it a second time.
        Thread late = new Thread(() -> {
            // Polls every 10 ms; the first request finds no photo, so the photo is added only
            // after the app has retried.
            while (cloud.requests().stream().filter(get::equals).count() < 2) {
                java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
            }
            cloud.addPhoto(LaidDemo.ID, "Image_000001.jpg", image);
        });
        // As a daemon, the thread does not hold the JVM open if the app never asks a second time.
        late.setDaemon(true);
        late.start();

        ProjectsActivity activity = LaidDemo.downloadByList(context, cloud);
        File[] folders = activity.projectsDirectory.listFiles();
        // The file still ends up holding the photo's full bytes after the refused first request.
        assertArrayEquals(image, Files.readAllBytes(new File(folders[0], "Image_000001.jpg").toPath()));
    }

    @Test
    public void aDemoTheCloudDoesNotListEndsTheDownloadAndLeavesTheListIdle() throws Exception {
        // No demo is held, so the stub lists nothing for the list to download.
        ProjectsActivity activity = (ProjectsActivity) AppLauncher.start(new Intent(context, ProjectsActivity.class));

        long end = System.currentTimeMillis() + 10_000;
        // Runs the main looper in 100 ms steps and sleeps 20 ms so that the app's own threads can
        // progress, up to 10 s.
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
        // The demo's folder is still created, but it holds no .jpg.
        assertEquals(0, folders[0].list((dir, name) -> name.endsWith(".jpg")).length);
    }
}
