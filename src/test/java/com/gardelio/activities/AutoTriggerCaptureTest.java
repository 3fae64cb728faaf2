package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import app.ar.ArFrameController;
import app.overlay.RenderState;
import app.prefs.AppPreferences;
import app.tracking.ArFrameState;

import com.gardelio.host.AppLauncher;
import com.gardelio.host.arcore.ArCoreShadows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Capture from the launcher with the ARCore stand-in, whose camera walks along +x at 2 cm a frame.
 * GLSurfaceView's render thread does not run under Robolectric, so the test makes the renderer's
 * calls itself: onSessionStarted, onSurfaceChanged and then onDrawFrame once per frame, on the
 * test thread. The start button needs one drawn frame first (ClickHandler reads the session that
 * onDrawFrame records). The stand-in's camera image is a chequered wall seen from the frame's pose;
 * the test waits for each photo to be saved before the next frame (a trigger that comes while a
 * photo is saving takes none).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AutoTriggerCaptureTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void startThenWalk_poseTriggerFiresEachTimeTheCameraPassesTheDistanceAndEachPhotoIsSaved() throws Exception {
        Started started = launchAndStart(context);
        MainActivity main = started.main;
        ArFrameController controller = main.arController;
        RenderState renderState = started.renderState;
        assertEquals(ArFrameController.SessionState.open, controller.activeData.sessionState);

        // The x of the pose at each capture, as triggerCapture records it.
        List<Float> capturedAt = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            controller.onDrawFrame(renderState);
            awaitSaved(controller);
            ArFrameState last = controller.activeData.lastCameraPose;
            assertNotNull(last);
            float x = last.camera.getM30();
            if (capturedAt.isEmpty() || capturedAt.get(capturedAt.size() - 1).floatValue() != x) {
                capturedAt.add(x);
            }
        }
        // The first tracked frame is captured outright; then a photo once the camera is past 10 cm
        // from the last one (the first 2 cm step past it, float rounding aside). The first gap is
        // longer: the checks refuse the first frames while FocusDeltaTracker still reports a
        // focus change and no tracker has enough points.
        assertTrue(capturedAt.toString(), capturedAt.size() >= 6);
        assertEquals(0.14f, capturedAt.get(1) - capturedAt.get(0), 1e-4f);
        for (int i = 2; i < capturedAt.size(); i++) {
            float step = capturedAt.get(i) - capturedAt.get(i - 1);
            assertTrue(capturedAt.toString(), step > 0.0999f && step < 0.1201f);
        }

        // Each capture is saved as a JPEG of the camera image, numbered from 1, and counted.
        assertEquals(capturedAt.size(), controller.captureState.capturedImagesCount.get());
        assertEquals(String.valueOf(capturedAt.size()), main.imageCount.actualCountView.getText().toString());
        File directory = controller.captureState.sessionRootDirectory;
        byte[] previous = null;
        for (int i = 1; i <= capturedAt.size(); i++) {
            File photo = new File(directory, String.format("Image_%06d.jpg", i));
            byte[] bytes = Files.readAllBytes(photo.toPath());
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            assertNotNull(photo + " is no JPEG", image);
            assertEquals(ArCoreShadows.WIDTH, image.getWidth());
            assertEquals(ArCoreShadows.HEIGHT, image.getHeight());
            // The camera has moved between two photos, so the pictures differ.
            assertFalse(Arrays.equals(previous, bytes));
            previous = bytes;
        }
        assertFalse(new File(directory, String.format("Image_%06d.jpg", capturedAt.size() + 1)).exists());
    }

    @Test
    public void withTheDefaultOverlapTrigger_aPhotoIsTakenEachTimeTheViewHasMovedOn() throws Exception {
        Started started = launchWithDefaultsAndStart(context);
        ArFrameController controller = started.main.arController;
        List<Float> capturedAt = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            controller.onDrawFrame(started.renderState);
            awaitSaved(controller);
            float x = controller.activeData.lastCameraPose.camera.getM30();
            if (capturedAt.isEmpty() || capturedAt.get(capturedAt.size() - 1).floatValue() != x) {
                capturedAt.add(x);
            }
        }
        // The overlap rule (90 % by default): the hit-tested wall points seen at the last photo
        // must have moved on by 1 % of the image, and the camera must be past the part of the
        // image's footprint on the wall left outside the overlap (10 % of 2 m x 1080 / 1500 px,
        // 0.144 m). On the stand-in's turning walk the points move on last, so the photos lie
        // further apart than that; each is saved.
        assertTrue(capturedAt.toString(), capturedAt.size() >= 3);
        for (int i = 1; i < capturedAt.size(); i++) {
            assertTrue(capturedAt.toString(), capturedAt.get(i) - capturedAt.get(i - 1) > 0.144f);
        }
        assertEquals(capturedAt.size(), controller.captureState.capturedImagesCount.get());
        assertTrue(new File(controller.captureState.sessionRootDirectory,
                String.format("Image_%06d.jpg", capturedAt.size())).isFile());
    }

    /** The capture screen after start, and the renderer state that its frames are drawn with. */
    static final class Started {
        final MainActivity main;
        final RenderState renderState;

        Started(MainActivity main, RenderState renderState) {
            this.main = main;
            this.renderState = renderState;
        }

        /** Draws frames as the camera walks on, each photo saved before the next frame. */
        void walk(int frames) throws InterruptedException {
            for (int i = 0; i < frames; i++) {
                main.arController.onDrawFrame(renderState);
                awaitSaved(main.arController);
            }
        }
    }

    /**
     * Starts from the launcher with the pose trigger (settings: overlap trigger off, 10 cm and 20
     * degrees by default), draws one frame and presses start.
     */
    static Started launchAndStart(Application context) {
        AppPreferences.INSTANCE.setBooleanPref(AppPreferences.isOverlapTrigger, false, context);
        return launchWithDefaultsAndStart(context);
    }

    /** Starts from the launcher with the settings as they are, draws one frame and presses start. */
    static Started launchWithDefaultsAndStart(Application context) {
        AppPreferences prefs = AppPreferences.INSTANCE;
        prefs.setIntPref(prefs.disclaimerVersion, 1, context);
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = (MainActivity) AppLauncher.launch();
        ArFrameController controller = main.arController;
        RenderState renderState = new RenderState(new GLSurfaceView(main), controller, main.getAssets());
        controller.onSessionStarted(renderState);
        controller.onSurfaceChanged(renderState, 1080, 1920);
        controller.onDrawFrame(renderState);
        main.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new Started(main, renderState);
    }

    /**
     * A capture is saved by CaptureTask on a thread of its own, which clears isSavingImage at its
     * end; the main looper runs what that thread posts (the image count).
     */
    static void awaitSaved(ArFrameController controller) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!controller.activeData.isSavingImage.get()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("the capture was not saved within 20 s");
    }
}
