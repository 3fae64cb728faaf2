package camera.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.media.Image;

import com.google.ar.core.Pose;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ar.ArSession;
import app.geometry.FloatVector3;
import app.tracking.ArFrameState;
import app.tracking.ArSample;
import camera.CameraIntrinsics;
import app.tracking.TrackingFrame;
import app.tracking2.ArCoreSessionManager;
import json.time.FrameTimeReference;
import me.RendererSettingsData;

/**
 * The auto-trigger's rules as ArFrameController joins them on each frame: the first tracked frame
 * is captured outright; later frames go through CaptureTrigger.evaluate, a capture resets every
 * check, and then the point sources read the new scene. Poses reach the trigger through
 * ArCoreSessionManager.poseToMatrix, as from ARCore. The scene is a wall 2 m in front of the start
 * position, and the session's hit test casts the camera's rays onto it.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTriggerTest {

    private static final float FX = 500f;
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final float WALL_Z = -2f;

    /** A session whose hit test meets the wall along the ray through a pixel of the current pose. */
    static final class WallSession extends ArSession {
        Pose pose = Pose.IDENTITY;

        @Override
        public FloatVector3 hitTest(float x, float y) {
            float[] dir = pose.rotateVector(new float[]{(x - WIDTH / 2f) / FX, -(y - HEIGHT / 2f) / FX, -1f});
            float[] origin = pose.getTranslation();
            if (dir[2] >= 0f) {
                return null;
            }
            float t = (WALL_Z - origin[2]) / dir[2];
            return new FloatVector3(origin[0] + t * dir[0], origin[1] + t * dir[1], WALL_Z);
        }

        @Override public Image acquireCameraImage() { return null; }
        @Override public Image acquireRawDepthImage() { return null; }
        @Override public int[] selectCameraConfig() { return new int[]{WIDTH, HEIGHT}; }
        @Override public void configure(RendererSettingsData settings) { }
        @Override public void captureImage(ArFrameState state, int sequence) { }
        @Override public Location getLocation() { return null; }
        @Override public void pause() { }
        @Override public void resume() { }
        @Override public ArSample update() { return null; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final WallSession session = new WallSession();
    private final FrameTimeReference timeReference = new FrameTimeReference();
    private final CaptureTrigger trigger = new CaptureTrigger();
    private boolean captured;
    private boolean featurePoints = true;
    private long frameIndex;

    /** One frame as ArFrameController.drawArFrame handles it; true when a photo is taken. */
    private boolean frame(Pose pose) {
        session.pose = pose;
        ArFrameState state = new ArFrameState(ArCoreSessionManager.poseToMatrix(pose));
        CameraIntrinsics intrinsics = new CameraIntrinsics(new float[]{FX, FX},
                new float[]{WIDTH / 2f, HEIGHT / 2f}, new int[]{WIDTH, HEIGHT}, new float[5]);
        TrackingFrame trackingFrame = new TrackingFrame(TrackingFrame.TrackingState.TRACKING, null, state,
                new float[16], new float[16], intrinsics);
        // ArCoreSessionManager's order: sensor exposure time (10 µs), then the frame time at 30 fps.
        ArSample sample = new ArSample(trackingFrame, 10_000L, 33_333_333L * frameIndex++, 0.5f);
        boolean taken;
        if (!captured) {
            captured = true;
            taken = true;
        } else {
            taken = trigger.evaluate(sample, session, context, timeReference, null, ArSession.ArType.AR_CORE);
        }
        if (taken) {
            for (Check check : trigger.getAnalyzer().checks) {
                check.reset();
            }
        }
        for (PointSource source : trigger.getAnalyzer().frames) {
            source.updateScene();
        }
        if (featurePoints) {
            // ARCore's feature points, which the session here has none of: the same wall points.
            trigger.latestFrame.scenePoints = new LinkedHashMap<>(trigger.currentFrame.scenePoints);
        }
        return taken;
    }

    private static Pose at(float x, float yawDegrees) {
        double half = Math.toRadians(yawDegrees) / 2;
        return new Pose(new float[]{x, 0f, 0f}, new float[]{0f, (float) Math.sin(half), 0f, (float) Math.cos(half)});
    }

    /**
     * Indices of the poses that took a photo. Six still frames at the first pose go first: the
     * first is captured outright, and FocusDeltaTracker counts the focal length from 0 as a focus
     * change for five frames, during which warned frames are refused.
     */
    private List<Integer> run(Pose... poses) {
        for (int i = 0; i < 6; i++) {
            frame(poses[0]);
        }
        List<Integer> taken = new ArrayList<>();
        for (int i = 0; i < poses.length; i++) {
            if (frame(poses[i])) {
                taken.add(i);
            }
        }
        return taken;
    }

    private static Pose[] walk(int count, float metresPerFrame, float degreesPerFrame) {
        Pose[] poses = new Pose[count];
        for (int i = 0; i < count; i++) {
            poses[i] = at(metresPerFrame * i, degreesPerFrame * i);
        }
        return poses;
    }

    @Test
    public void thresholdsComeFromThePreferences() {
        assertEquals(0.1f, trigger.movementThreshold, 1e-6f);
        assertEquals(20f, trigger.angleThreshold, 1e-6f);
        assertEquals(0.9f, trigger.overlapThreshold, 1e-6f);
    }

    @Test
    public void poseTrigger_smallMoveAndSmallTurn_noPhoto() {
        trigger.triggerType = CaptureTrigger.TriggerType.POSE;
        // Up to 9 cm (threshold 10 cm) and 15 degrees (threshold 20), and back.
        List<Integer> taken = run(at(0f, 0f), at(0.03f, 5f), at(0.06f, 10f), at(0.09f, 15f),
                at(0.09f, 15f), at(0.06f, 10f), at(0f, 0f));
        assertEquals(List.of(), taken);
    }

    @Test
    public void poseTrigger_movePastDistance_photoThenMeasuredFromIt() {
        trigger.triggerType = CaptureTrigger.TriggerType.POSE;
        // 12 cm from the start at pose 4; the next photo 12 cm on from there, at pose 8.
        assertEquals(List.of(4, 8), run(walk(10, 0.03f, 0f)));
    }

    @Test
    public void poseTrigger_turnPastAngle_photo() {
        trigger.triggerType = CaptureTrigger.TriggerType.POSE;
        // 24 degrees at pose 4 (threshold 20), without moving.
        assertEquals(List.of(4), run(walk(6, 0f, 6f)));
    }

    @Test
    public void overlapTrigger_blocksWhileTheViewOverlaps_permitsOnceItDoesNot() {
        // Default: OVERLAP with 90 %. The wall is ~2 m away, so the shorter image side covers about
        // 2 m and a photo is due after about a tenth of that.
        assertEquals(CaptureTrigger.TriggerType.OVERLAP, trigger.triggerType);
        List<Integer> taken = run(walk(12, 0.03f, 0f));
        assertFalse("taken " + taken, taken.isEmpty());
        float firstX = 0.03f * taken.get(0);
        // Past the 10 cm pose threshold the overlap still blocks; past ~20 cm it permits.
        assertTrue("first overlap photo at " + firstX + " m", firstX > 0.15f && firstX < 0.3f);
    }

    @Test
    public void overlapTrigger_turnPastOverlapAngle_photo() {
        // 90 % overlap gives 90 - acos(0.2) = 11.5 degrees: 12 at pose 4.
        assertEquals(List.of(4), run(walk(6, 0f, 3f)));
    }

    @Test
    public void overlapTrigger_trackerWithoutPoints_blocksEveryPhoto() {
        // Without feature points their tracker keeps scale 1, above 0.99, and so the view counts as
        // covered however far the camera goes.
        featurePoints = false;
        assertEquals(List.of(), run(walk(15, 0.03f, 0f)));
    }
}
