/*
 * Robolectric tests that launch the capture screen through AppLauncher, open its settings panel
 * and the Advanced, Mesh and Cameras panels behind it, or its tools bottom sheet, then move
 * sliders and press rows and check what reaches AppPreferences, the AR controller and the started
 * activities. The @Before step presets the disclaimer, onboarding and permission state so a launch
 * ends on MainActivity. Each helper opens one level, idles the main looper and takes the newest
 * dialog from ShadowDialog, so the panels must be opened in order. Preferences sit in the shared
 * AppPreferences.INSTANCE, so a value one launch stores is what the next launch in the same test
 * reads.
 */
package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import app.ar.ArFrameController;
import app.ar.ArSession;
import app.dialogs.ToolsBottomSheet;
import app.overlay.RenderState;
import app.prefs.AppPreferences;
import app.settings.AdvancedSettingsDialog;
import app.settings.CamerasSettingsDialog;
import app.settings.MeshSettingsDialog;
import app.settings.SettingsDialog;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The capture screen's settings panel and tools sheet, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SettingsAndToolsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The preferences singleton outlives a single launch, which is how a value set on one
     * MainActivity can be checked on the next.
     */
    private final AppPreferences prefs = AppPreferences.INSTANCE;

    @Before
    public void captureScreenReady() {
        // With the disclaimer version preset and onboarding off, launchMain expects the launch to
        // land directly on MainActivity.
        prefs.setIntPref(prefs.disclaimerVersion, 1, context);
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        // Camera and location are granted up front so no runtime permission request stands between
        // the launch and the capture screen.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static MainActivity launchMain() {
        // The cast below is only reached when the shown activity is MainActivity; any other first
        // screen fails the assertion instead.
        Activity shown = AppLauncher.launch();
        assertTrue(shown instanceof MainActivity);
        return (MainActivity) shown;
    }

    /** A tap as PressFadeListener sees it: down, then up, past the click guard's 300 ms. */
    private static void tap(View view) {
        // Advancing the clock 400 ms first puts this tap past the 300 ms click guard, even when it
        // follows another tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0);
        // The up event is 50 ms after the down; coordinates (0, 0) fall inside the view because
        // they are relative to the view receiving the dispatch.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0f, 0f, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Idling runs whatever the click posted, such as a dialog's dismissal, before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsDialog openSettings(MainActivity main) {
        // performClick goes straight to the click listener, and the idle lets the dialog show
        // before it is read back as the latest one.
        main.settingsLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails if the newest dialog is not a SettingsDialog.
        SettingsDialog settings = (SettingsDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        return settings;
    }

    @Test
    public void settingsButtonOpensThePanelAndTheTriggerDistanceIsStoredAndUsed() {
        MainActivity main = launchMain();
        SettingsDialog settings = openSettings(main);

        // The distance slider counts hundredths of a metre: progress 80 is 0.80 m, which metres
        // computes as 80 / 100f.
        int chosen = 80;
        settings.distanceSeekBar.setProgress(chosen);
        float metres = chosen / 100f;
        // The stored value is read straight after setProgress, with no save step, so the slider
        // writes it on change.
        assertEquals(metres, prefs.getFloatPref(AppPreferences.distanceThresholdInMeters, context), 1e-6);
        // The back image is pressed through the touch path, because the tap helper is what steps
        // over the click guard.
        tap(settings.backImage);
        assertFalse(settings.isShowing());

        // A second launch must rebuild the panel from the stored preference, so the reopened
        // slider stands at 80 again.
        MainActivity again = launchMain();
        SettingsDialog reopened = openSettings(again);
        assertEquals(chosen, reopened.distanceSeekBar.getProgress());
        // The label is the converted distance formatted with "#.#" plus the converter's unit
        // symbol, built here the same way it is expected on screen.
        assertEquals(new java.text.DecimalFormat("#.#").format(reopened.distanceConverter.toDisplayDistance(chosen))
                + " " + reopened.distanceConverter.getDistanceUnitSymbol(), reopened.distanceText.getText().toString());
        // The capture trigger of the active AR data must use the same 0.80 m as its movement
        // threshold.
        assertEquals(metres, again.arController.activeData.captureTrigger.movementThreshold, 1e-6);
    }

    /**
     * The first drawn frame asks ARCore whether depth is supported (the stand-in serves it) and
     * stores the answer; the Advanced panel then shows its Mesh row, which opens the mesh panel.
     */
    @Test
    public void onADepthDeviceTheAdvancedPanelShowsTheMeshRowAndItOpens() {
        MainActivity main = launchMain();
        ArFrameController controller = main.arController;
        // The render state is built on a fresh GLSurfaceView so the controller can be driven by
        // hand: session start, a 1080x1920 surface, then one frame, in that order.
        RenderState renderState = new RenderState(new GLSurfaceView(main), controller, main.getAssets());
        controller.onSessionStarted(renderState);
        controller.onSurfaceChanged(renderState, 1080, 1920);
        controller.onDrawFrame(renderState);
        // The single drawn frame is enough for the depth answer to be stored as TRUE.
        assertEquals(ArSession.TriState.TRUE, prefs.getArDepthSupport(context));

        SettingsDialog settings = openSettings(main);
        settings.advancedSettingsLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdvancedSettingsDialog advanced = (AdvancedSettingsDialog) ShadowDialog.getLatestDialog();
        assertTrue(advanced.isShowing());
        View row = advanced.meshSettingsLayout;
        assertTrue(row.isShown());
        // Beyond being shown, the Mesh row must have been laid out with a real size.
        assertTrue(row.getHeight() > 0 && row.getWidth() > 0);

        advanced.meshSettingsContainer.performClick();
        // 600 ms of looper time lets the switch from the advanced panel to the mesh panel finish
        // before both are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MeshSettingsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Opening the mesh panel closes the advanced one instead of stacking them.
        assertFalse(advanced.isShowing());
    }

    /** SettingsDialog gives the distance and angle sliders a minimum of 1 (0.01 m, 1 degree). */
    @Test
    public void theSlidersStopAtTheirFloorOfOne() {
        MainActivity main = launchMain();
        SettingsDialog settings = openSettings(main);

        // Both sliders are pushed to 0; the asserts show they settle on 1, and that 1 is what is
        // stored.
        settings.distanceSeekBar.setProgress(0);
        settings.angleSeekBar.setProgress(0);
        assertEquals(1, settings.distanceSeekBar.getProgress());
        assertEquals(1, settings.angleSeekBar.getProgress());
        // Distance progress 1 is 1 / 100 = 0.01 m; the angle is stored as whole degrees, so 1.
        assertEquals(0.01f, prefs.getFloatPref(AppPreferences.distanceThresholdInMeters, context), 1e-6);
        assertEquals(1, prefs.getIntPref(AppPreferences.angleThresholdInDegree, context));
    }

    /**
     * Walks settings, then Advanced, then Mesh, idling 1000 ms after each click; the Mesh row only
     * appears once depth support is stored as TRUE, so callers preset it.
     */
    private static MeshSettingsDialog openMesh(MainActivity main) {
        SettingsDialog settings = openSettings(main);
        settings.advancedSettingsLayout.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AdvancedSettingsDialog advanced = (AdvancedSettingsDialog) ShadowDialog.getLatestDialog();
        advanced.meshSettingsContainer.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MeshSettingsDialog mesh = (MeshSettingsDialog) ShadowDialog.getLatestDialog();
        assertTrue(mesh.isShowing());
        return mesh;
    }

    /** A mesh colour slider left at its middle stands there again when the panel is reopened. */
    @Test
    public void meshPanelReopensWithTheColourSliderWhereItWasLeft() {
        // Depth support is stored before launch so the Advanced panel offers the Mesh row that
        // openMesh clicks.
        prefs.setStringPref(AppPreferences.isArDepthSupported, ArSession.TriState.TRUE.name(), context);
        MainActivity main = launchMain();
        MeshSettingsDialog mesh = openMesh(main);
        // Progress 5 is the middle of the colour slider; its value text shows it as 0.5, one tenth
        // per step.
        mesh.redSeekBar.setProgress(5);
        mesh.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // The same MainActivity is used, so the reopened panel can only get 5 from what the first
        // one kept.
        MeshSettingsDialog reopened = openMesh(main);
        assertEquals(5, reopened.redSeekBar.getProgress());
        assertEquals(String.format("%.1f", 0.5f), reopened.redValueText.getText().toString());
    }

    private static ToolsBottomSheet openTools(MainActivity main) {
        // The tools button is tapped through the touch path, and the sheet it opens is kept in the
        // activity's dialogFragment field.
        tap(main.toolsLayout);
        ToolsBottomSheet sheet = main.dialogFragment;
        assertNotNull(sheet);
        assertTrue(sheet.getDialog().isShowing());
        return sheet;
    }

    /** The sheet's grid lays out every tool with room for it, and gives back the one for tool. */
    private static View shownEntry(ToolsBottomSheet sheet, ToolsBottomSheet.Tool tool) {
        GridView grid = sheet.getView().findViewById(R.id.tools);
        // Equal counts mean every tool has a child view laid out, and child i is taken to be the
        // entry for sheet.tools at index i.
        assertEquals(sheet.tools.size(), grid.getChildCount());
        View found = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View entry = grid.getChildAt(i);
            // Each entry must be visible, have height and end inside the grid, so no tool is cut
            // off at the bottom.
            assertTrue(entry.isShown() && entry.getHeight() > 0 && entry.getBottom() <= grid.getHeight());
            if (sheet.tools.get(i).tool == tool) {
                found = entry;
            }
        }
        // Null comes back when no entry's tool matches.
        return found;
    }

    @Test
    public void toolsSheetGcpDetectionOpensTheCollectionChoiceInAutoMode() {
        MainActivity main = launchMain();
        ToolsBottomSheet sheet = openTools(main);

        GridView grid = sheet.getView().findViewById(R.id.tools);
        View entry = shownEntry(sheet, ToolsBottomSheet.Tool.GCP_DETECTION);
        int position = grid.indexOfChild(entry);
        // The child index doubles as position and id, as the grid's adapter order matches its
        // children.
        grid.performItemClick(entry, position, position);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(main.gcpDialog);
        assertTrue(main.gcpDialog.isShowing());
        // The tool opens the point selection dialog in its automatic mode.
        assertEquals(app.gcp.ui.GcpSelectionDialog.GcpSelectionMode.AUTO_GCP, main.gcpDialog.selectionMode);
    }

    @Test
    public void toolsSheetOpensAndPointManagementStartsTheCollectionsScreen() {
        MainActivity main = launchMain();
        ToolsBottomSheet sheet = openTools(main);

        GridView grid = sheet.getView().findViewById(R.id.tools);
        View entry = shownEntry(sheet, ToolsBottomSheet.Tool.POINT_MANAGEMENT);
        int position = grid.indexOfChild(entry);
        grid.performItemClick(entry, position, position);
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing point management starts GCPCollectionsActivity and removes the sheet from the
        // activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GCPCollectionsActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(sheet.isAdded());
    }

    /**
     * Settings, Advanced, Cameras: the colour sliders run in tenths, so a slider at its end stores
     * the full 255; back opens the advanced panel again, and its back the settings panel.
     */
    @Test
    public void camerasPanelSliderAtItsEndStoresFullColourAndBackLeadsToTheSettingsPanel() {
        MainActivity main = launchMain();
        SettingsDialog settings = openSettings(main);
        settings.advancedSettingsLayout.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AdvancedSettingsDialog advanced = (AdvancedSettingsDialog) ShadowDialog.getLatestDialog();
        advanced.camerasSettingsContainer.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        CamerasSettingsDialog cameras = (CamerasSettingsDialog) ShadowDialog.getLatestDialog();
        assertTrue(cameras.isShowing());

        // Moving the red slider to its maximum must store the full 255 and show 1.0.
        cameras.redSeekBar.setProgress(cameras.redSeekBar.getMax());
        assertEquals(255, prefs.getIntPref(AppPreferences.cameraRedColor, context));
        assertEquals(String.format("%.1f", 1f), cameras.redValueText.getText().toString());

        // Back on the cameras panel returns to an advanced panel, read again from ShadowDialog as
        // the latest dialog.
        cameras.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(cameras.isShowing());
        AdvancedSettingsDialog again = (AdvancedSettingsDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());

        // and back once more to the settings panel
        again.backButton.performClick();
        // A second back must leave a showing SettingsDialog as the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(again.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
