/*
 * Lays a demo project that holds only its metadata, points the app's cloud setting at a local port
 * where nothing listens, and opens the detailed screen on that project. The demo download then
 * fails. The test checks that the failure is reported by a toast on the main thread, that the view
 * model goes back to ViewState.NONE, and that the downloading dialog is closed. The cloud setting
 * is a JVM system property, so the finally block restores it to the stub's address for later
 * tests.
 */
package com.gardelio.activities.brasaRoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.storage2.ProjectFiles;

import cloud.stub.CloudStub;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;
import com.gardelio.host.LaidDemo;

import protobuf.NetworkUtils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The demo opened on the detailed screen while the cloud cannot be reached. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DemoProjectUnreachableTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aDemoDownloadThatFailsIsToldOnTheMainThreadAndTheScreenIsFreed() throws Exception {
        // A demo on the device without its catch log and point cloud, as the list leaves it.
        File dir = ProjectFiles.getProjectDir(context, "2026-12-01-10-20-30");
        // mkdirs returns false if the folder already exists, so this also checks that the test
        // starts with no project of this name.
        assertTrue(dir.mkdirs());
        // The metadata marks the project as a demo with an initial image count of 3; with no
        // images or log on disk, the screen has to download them.
        Files.write(new File(dir, "projectMetadata.json").toPath(),
                LaidDemo.metadata(",\"is_demo\":true,\"initial_image_count\":3"));
        CloudStub cloud = CloudHost.start();
        AppLauncher.serveBindings(context);
        // The cloud cannot be reached: the setting names a port nothing listens on.
        int port;
        // Port 0 lets the system pick a free port. Closing the socket right after reading the port
        // leaves nothing listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(NetworkUtils.CLOUD_SETTING, "http://127.0.0.1:" + port);
        try {
            BrasaRoActivity screen = (BrasaRoActivity) AppLauncher.start(new Intent(context, BrasaRoActivity.class)
                    .putExtra(BrasaRoActivity.PROJECT_NAME_EXTRA, dir.getName()));
            BrasaRoViewModel model = screen.getViewModel();
            // Allows 20 seconds for the failed connection to surface as a toast.
            long end = System.currentTimeMillis() + 20_000;
            while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // A further idle runs the state changes posted together with the toast, before they
            // are asserted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(context.getString(R.string.project_demo_downloading_failure), ShadowToast.getTextOfLatestToast());
            assertEquals(BrasaRoViewModel.ViewState.NONE, model.uiState.getValue());
            // The download had begun behind its dialog, which the failure closes.
            assertFalse(screen.downloadingDialog.isShowing());
            // demoReady stays false because the download never finished.
            assertFalse(model.cloudModel.demoReady);
        } finally {
            System.setProperty(NetworkUtils.CLOUD_SETTING, cloud.address());
            cloud.stop();
        }
    }
}
