/*
 * Tests the capture screen, MainActivity, as AppLauncher shows it or as Robolectric builds it,
 * with the disclaimer version stored before each test. Most tests turn onboarding off and grant
 * camera and location permissions first, because both decide whether the screen starts an AR
 * session or shows something else. The tests check the running ARCore session and bound location
 * service, the thermal status listener added on setup and removed on destroy, and the camera
 * permission request made when the grant is missing. They also check the project button after a
 * drawn frame, the button layout in landscape, paging through onboarding to its end, and the
 * warning notifier keeping only the newest of several warnings.
 */
package com.gardelio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import app.dialogs.OnboardingDialog;
import app.overlay.RenderState;
import app.prefs.AppPreferences;
import app.tracking2.ArCoreSessionManager;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.arcore.ArCoreShadows;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

/** The capture screen: with the disclaimer accepted, the launcher goes on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MainActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shared preference singleton; every setting below is written through it with the application
     * context.
     */
    private final AppPreferences prefs = AppPreferences.INSTANCE;

    @Before
    public void acceptDisclaimer() {
        // Storing disclaimer version 1 before each test lets the launcher go past the disclaimer
        // to MainActivity.
        prefs.setIntPref(prefs.disclaimerVersion, 1, context);
    }

    private void grantCameraAndLocation() {
        // Grants are made on the application's shadow, so the screen's permission checks pass
        // without any request dialog.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void launcherShowsTheCaptureScreenWithARunningArSession() {
        // With onboarding off the screen starts its AR session at once; the first-run test leaves
        // this unset and sees onboarding instead.
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        grantCameraAndLocation();
        Activity shown = AppLauncher.launch();

        assertTrue(shown instanceof MainActivity);
        MainActivity main = (MainActivity) shown;
        assertEquals(View.VISIBLE, main.startButton.getVisibility());
        assertTrue(main.arController.arSession instanceof ArCoreSessionManager);
        ArCoreSessionManager session = (ArCoreSessionManager) main.arController.arSession;
        // The session's ARCore shadow reports it as not paused, so the screen has resumed it.
        assertFalse(((ArCoreShadows.ShadowSession) Shadow.extract(session.session)).isPaused());
        // Bound is set and the location service is present, so the screen's location service
        // binding has completed.
        assertTrue(main.arController.activeData.bound);
        assertNotNull(main.arController.activeData.locationService);
    }

    @Test
    public void closingTheCaptureScreenStopsItsThermalWatch() {
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        grantCameraAndLocation();
        // Bindings are served by hand because this test builds the activity directly rather than
        // through AppLauncher.launch.
        AppLauncher.serveBindings(context);
        ShadowPowerManager power = shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        // The count is taken first and compared relatively, since listeners may already be
        // registered before the screen exists.
        int before = power.getThermalStatusListeners().size();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs create, start and resume; the screen adds exactly one thermal status listener
        // along the way.
        assertEquals(before + 1, power.getThermalStatusListeners().size());

        // Pause, stop and destroy run in lifecycle order; after destroy the count is back to what
        // it was before.
        screen.pause().stop().destroy();
        assertEquals(before, power.getThermalStatusListeners().size());
    }

    @Test
    public void withoutTheCameraPermissionTheScreenAsksForItAndStartsNoSession() {
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        // No permissions are granted here, so the screen must request the camera permission
        // itself.
        Activity shown = AppLauncher.launch();

        assertTrue(shown instanceof MainActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(shown).getLastRequestedPermission();
        assertNotNull(request);
        // The test expects request code 4 and only the camera permission in the request.
        assertEquals(4, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // No session is created while the camera permission is missing.
        assertNull(((MainActivity) shown).arController.arSession);
    }

    @Test
    public void projectButtonBeforeAnyCaptureOpensTheProjectList() {
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        grantCameraAndLocation();
        MainActivity main = (MainActivity) AppLauncher.launch();
        // The GL thread does not run here: one frame is drawn as it would draw it.
        RenderState renderState = new RenderState(new GLSurfaceView(main), main.arController, main.getAssets());
        // Started, surface changed to 1080 by 1920, then one draw: the order in which the GL
        // thread would call the controller.
        main.arController.onSessionStarted(renderState);
        main.arController.onSurfaceChanged(renderState, 1080, 1920);
        main.arController.onDrawFrame(renderState);
        // Runs the main-thread work the drawn frame posted before the button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        main.projectButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ProjectsActivity.class.getName(), started.getComponent().getClassName());
        // The project button both starts ProjectsActivity and finishes the capture screen.
        assertTrue(main.isFinishing());
    }

    /** A capture in landscape: the start button sits at the screen's edge, its neighbours inside the screen. */
    @Test
    @Config(qualifiers = "w891dp-h411dp-land-xhdpi")
    public void inLandscapeTheCaptureButtonsStayOnTheScreen() {
        // The qualifiers swap width and height for landscape; launchAndStart launches the screen
        // and starts a capture.
        MainActivity main = AutoTriggerCaptureTest.launchAndStart(context).main;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        for (View button : new View[]{main.startButton, main.projectButton, main.cancelLayout}) {
            GcpMeasurementTest.assertOnScreen(button);
        }
    }

    @Test
    public void firstRunShowsOnboardingOverTheCaptureScreenAndPagesToItsEnd() {
        // Onboarding is left at its default here, so the launch is treated as a first run.
        grantCameraAndLocation();
        Activity shown = AppLauncher.launch();

        assertTrue(shown instanceof MainActivity);
        MainActivity main = (MainActivity) shown;
        OnboardingDialog onboarding = main.loadingDialog;
        assertNotNull(onboarding);
        assertTrue(onboarding.getDialog().isShowing());
        // While onboarding shows, the capture screen starts no AR session.
        assertNull(main.arController.arSession);

        // The pager's count minus one is the last index; four pages give 3.
        int last = onboarding.pagerAdapter.getCount() - 1;
        assertEquals(3, last);
        // Steps through pages 0 to 2, checking that the get-started button stays invisible until
        // the last page.
        for (int page = 0; page < last; page++) {
            assertEquals(page, onboarding.viewPager.getCurrentItem());
            assertEquals(View.INVISIBLE, onboarding.getStartedButton.getVisibility());
            onboarding.viewPager.setCurrentItem(page + 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertEquals(last, onboarding.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, onboarding.getStartedButton.getVisibility());

        onboarding.getStartedButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click stores showOnboarding as false and removes the dialog fragment.
        assertFalse(prefs.getBooleanPref(prefs.showOnboarding, context));
        assertFalse(onboarding.isAdded());
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The screen restarts MainActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, so the existing
        // instance is brought forward instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    /** Four different warnings at once, before any of their timers runs: the newest shows alone. */
    @Test
    public void aFourthWarningAtOnceLeavesOnlyItselfShowing() {
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        grantCameraAndLocation();
        // Without the beep, which Robolectric's media player cannot load.
        prefs.setBooleanPref(AppPreferences.isWarningSoundEnabled, false, context);
        MainActivity main = (MainActivity) AppLauncher.launch();
        // Four string resource ids are shown in one call with a null second argument.
        main.arController.getNotifier().showAll(new Integer[]{R.string.tracking_failure_insufficient_light,
                R.string.capture_notification_moving_too_fast, R.string.tracking_failure_insufficient_features,
                R.string.location_rtk_notification_fix_lost}, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only the last of the four, the fix-lost message, remains, and the tracking layout holds
        // a single child view for it.
        assertArrayEquals(new String[]{context.getString(R.string.location_rtk_notification_fix_lost)},
                main.arController.getNotifier().messageTexts());
        assertEquals(1, main.trackingStateLayout.getChildCount());
    }
}
