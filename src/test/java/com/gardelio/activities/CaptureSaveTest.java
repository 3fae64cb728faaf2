package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import app.actions.EventHandler;
import app.dialogs.ProjectBottomSheet;
import app.renderer.PointCloudNode;
import app.storage2.ProjectFiles;
import app.ui.dispatch.ReportDialog;

import capture.processing.ProjectSaveTask;

import cloud.stub.CloudStub;

import com.gardelio.R;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;
import com.gardelio.host.arcore.ArCoreShadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The capture job past the photos: stop opens the report, the report's name is changed, and save
 * writes the project folder. The walk is AutoTriggerCaptureTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class CaptureSaveTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void stopShowsTheReport_andSaveUnderANameWritesTheProjectFolder() throws Exception {
        AutoTriggerCaptureTest.Started started = AutoTriggerCaptureTest.launchAndStart(context);
        MainActivity main = started.main;
        started.walk(20);
        int images = main.arController.getImageCount();
        String folder = main.arController.captureState.sessionRootDirectory.getName();

        // The count and the project button (stop) are on screen below the minimap, after the
        // layout that follows each resume.
        idle(300);
        assertEquals(String.valueOf(images), main.imageCount.actualCountView.getText().toString());
        assertOnScreenClearOf(main.imageCount, main.miniMapContainer);
        assertOnScreenClearOf(main.projectButton, main.miniMapContainer);
        assertOnScreenClearOf(main.projectButton, main.startButton);

        // Stop: the project button pauses the capture and opens the report.
        main.projectButton.performClick();
        idle(300);
        ReportDialog report = (ReportDialog) main.overlayDialog;
        assertTrue(report.isShowing());
        // The report's window covers the screen.
        View reportWindow = report.getWindow().getDecorView();
        assertEquals(main.getWindow().getDecorView().getWidth(), reportWindow.getWidth());
        assertEquals(main.getWindow().getDecorView().getHeight(), reportWindow.getHeight());
        assertEquals(String.valueOf(images), report.imagesCountText.getText().toString());
        // No GPS fix came in: the positioning tag says location off and there is no accuracy.
        assertEquals(context.getString(R.string.tag_location_off), report.gcpTagView.label.getText().toString());
        assertEquals(context.getString(R.string.not_available), report.accuracyPercentageText.getText().toString());
        assertOnScreenClearOf(report.projectNameText, report.optionsButtonLayout);

        // The name is changed in the report's rename dialog.
        report.projectNameText.performClick();
        idle(300);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edittext_name_rename_dialog)).setText("North pier");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals("North pier", report.projectNameText.getText().toString());

        // Save: the report's picture goes to report.pdf, the project is written on threads of its
        // own, and at the end the projects screen opens.
        report.saveSurfaceButton.performClick();
        long deadline = System.currentTimeMillis() + 60_000;
        while (shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            idle(100);
            Thread.sleep(20);
        }
        assertEquals(ProjectsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The folder keeps the photos and holds what the save writes: the metadata under the new
        // name, the catch log closed with each photo's pose as the anchors give it back, and the
        // report's picture as a PDF.
        File dir = ProjectFiles.getProjectDir(context, folder);
        assertEquals(images, ProjectFiles.countJpgsIn(dir));
        JSONObject metadata = new JSONObject(new String(Files.readAllBytes(new File(dir, "projectMetadata.json").toPath())));
        assertEquals("North pier", metadata.getString("name"));
        assertEquals(images, metadata.getInt("initial_image_count"));
        List<String> log = Files.readAllLines(new File(dir, "catchLog.ndjson").toPath());
        assertTrue(log.get(log.size() - 1).startsWith("{\"projectSaveFinalised\""));
        Map<String, JSONArray> taken = new HashMap<>();
        int updated = 0;
        for (String line : log) {
            JSONObject entry = new JSONObject(line);
            JSONObject photo = entry.optJSONObject(entry.has("photoTaken") ? "photoTaken" : "photoUpdated");
            if (photo == null) {
                continue;
            }
            JSONArray pose = photo.getJSONArray("transformMatrix");
            if (entry.has("photoTaken")) {
                taken.put(photo.getString("imageName"), pose);
                continue;
            }
            updated++;
            for (int i = 0; i < 16; i++) {
                assertEquals(line, taken.get(photo.getString("imageName")).getDouble(i), pose.getDouble(i), 1e-5);
            }
        }
        assertEquals(images, updated);
        byte[] pdf = Files.readAllBytes(new File(dir, "report.pdf").toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void pointCloudProgressMovesTheSavingDialogForward() {
        ProjectSaveTask save = new ProjectSaveTask(context);
        new EventHandler(save, null, null).onProgress(false, 50);
        assertEquals(50, save.progressTracker.progress);
    }

    @Test
    public void eachPhotoTakenIsListedWithItsPoseInXyzPositions() throws Exception {
        AutoTriggerCaptureTest.Started started = AutoTriggerCaptureTest.launchAndStart(context);
        MainActivity main = started.main;
        started.walk(10);
        int images = main.arController.getImageCount();
        assertTrue(images > 0);

        // The header, then one row per photo in the order they were taken.
        List<String> rows = Files.readAllLines(
                new File(main.arController.captureState.sessionRootDirectory, "xyz_positions.csv").toPath());
        assertEquals("filename,x,y,z,omega,phi,kappa", rows.get(0));
        assertEquals(images + 1, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith("Image_000001.jpg,"));
    }

    @Test
    public void withGpsFixesTheReportShowsGpsAndTheSaveGeoregistersThePhotos() throws Exception {
        android.location.LocationManager locations = context.getSystemService(android.location.LocationManager.class);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        AutoTriggerCaptureTest.Started started = AutoTriggerCaptureTest.launchAndStart(context);
        MainActivity main = started.main;
        for (int i = 0; i < 20; i++) {
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(46.5 + i * 1e-7);
            fix.setLongitude(6.6 + i * 2e-7);
            fix.setAltitude(400.0);
            fix.setAccuracy(3f);
            fix.setVerticalAccuracyMeters(4f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            idle(50);
            started.walk(1);
        }
        String folder = main.arController.captureState.sessionRootDirectory.getName();
        int images = main.arController.getImageCount();
        main.projectButton.performClick();
        idle(300);
        ReportDialog report = (ReportDialog) main.overlayDialog;
        assertEquals(context.getString(R.string.tag_gps), report.gcpTagView.label.getText().toString());
        report.saveSurfaceButton.performClick();
        long deadline = System.currentTimeMillis() + 60_000;
        while (shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            idle(100);
            Thread.sleep(20);
        }
        // The fixes are kept beside the photos, and the save fits the photos' AR poses to them
        // (the native library's stand-in) and logs each photo's georegistered position.
        File dir = ProjectFiles.getProjectDir(context, folder);
        String positions = new String(Files.readAllBytes(new File(dir, "gps_positions.csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(positions, positions.contains("46.5"));
        int georegistered = 0;
        boolean applied = false;
        for (String line : Files.readAllLines(new File(dir, "catchLog.ndjson").toPath())) {
            JSONObject entry = new JSONObject(line);
            applied |= entry.has("mideDexApply") && entry.getJSONObject("mideDexApply").getString("type").equals("gps");
            if (entry.has("photoUpdatedMideDex")) {
                JSONObject gps = entry.getJSONObject("photoUpdatedMideDex").getJSONObject("gps");
                assertEquals(line, 46.5, gps.getDouble("latitude"), 1e-4);
                assertEquals(line, 6.6, gps.getDouble("longitude"), 1e-4);
                georegistered++;
            }
        }
        assertTrue(applied);
        assertEquals(images, georegistered);
    }

    /**
     * The depth of each photo (the stand-in's wall, 2 m ahead) becomes points of the capture's
     * cloud; the save writes them, and the project's PLY export on its detailed screen (behind
     * login) holds them: the cloud's points with y and z swapped (x, -z, y), each on the wall.
     */
    @Test
    public void theSavedCapturesPointCloudIsExportedAsPly() throws Exception {
        CloudStub cloud = CloudHost.start();
        try {
            CloudHost.storeLogin(cloud.issueToken(cloud.addUser("surveyor@example.org", "Sam").getString("uuid")));
            AutoTriggerCaptureTest.Started started = AutoTriggerCaptureTest.launchAndStart(context);
            MainActivity main = started.main;
            started.walk(20);
            PointCloudNode computed = main.arController.depthOverlayRenderer;
            long deadline = System.currentTimeMillis() + 20_000;
            while (computed.busy.get() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            int points = computed.getPointCount();
            assertTrue(points > 0);
            // x, y, z and 1 a point; the save releases the cloud's buffers.
            float[] positions = new float[4 * points];
            computed.positionBuffer.duplicate().get(positions);
            String folder = main.arController.captureState.sessionRootDirectory.getName();
            main.projectButton.performClick();
            idle(300);
            ((ReportDialog) main.overlayDialog).saveSurfaceButton.performClick();
            Intent projects = awaitStarted(main);
            assertEquals(ProjectsActivity.class.getName(), projects.getComponent().getClassName());

            // The projects list: the saved project's row opens its detailed screen.
            ProjectsActivity list = (ProjectsActivity) AppLauncher.start(projects);
            idle(1000);
            ProjectsActivityTest.row(list, 0).findViewById(R.id.firstCapturedImageView).performClick();
            BrasaRoActivity screen = (BrasaRoActivity) AppLauncher.start(shadowOf(list).getNextStartedActivity());
            idle(500);
            long now = SystemClock.uptimeMillis();
            screen.binding.moreButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            screen.binding.moreButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            idle(500);
            ProjectBottomSheet sheet = screen.projectBottomSheet;
            assertTrue(sheet.plyExportLayout.isShown());
            sheet.plyExportLayout.performClick();
            Intent share = awaitStarted(screen);
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());

            File ply = ProjectFiles.getCapturedPlyFile(context, folder);
            List<String> lines = Files.readAllLines(ply.toPath());
            assertTrue(lines.contains("element vertex " + points));
            List<String> vertices = lines.subList(lines.indexOf("end_header") + 1, lines.size());
            assertEquals(points, vertices.size());
            for (int i = 0; i < points; i++) {
                String[] xyz = vertices.get(i).split(" ");
                assertEquals(positions[4 * i], Float.parseFloat(xyz[0]), 1e-5f);
                assertEquals(-positions[4 * i + 2], Float.parseFloat(xyz[1]), 1e-5f);
                assertEquals(positions[4 * i + 1], Float.parseFloat(xyz[2]), 1e-5f);
                assertEquals(ArCoreShadows.WALL_DISTANCE, Float.parseFloat(xyz[1]), 0.01f);
            }
        } finally {
            cloud.stop();
        }
    }

    /** FileProvider keeps its roots in a static cache; each test has its own files folder. */
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until the activity starts another one (threads of the app's own post to it). */
    private static Intent awaitStarted(android.app.Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            idle(100);
            Thread.sleep(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Laid out with a size inside its window, and not overlapping other. */
    private static void assertOnScreenClearOf(View view, View other) {
        assertTrue(view.isShown());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        View window = view.getRootView();
        assertTrue(rect.toString(), !rect.isEmpty() && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(rect));
        other.getLocationInWindow(at);
        assertFalse(Rect.intersects(rect, new Rect(at[0], at[1], at[0] + other.getWidth(), at[1] + other.getHeight())));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
