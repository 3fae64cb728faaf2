/*
 * Holds photo limits and a list of Check objects that all read one shared FrameInfoHolder. The
 * constructor sets default limits and registers a focus delta tracker, a focus state check, a
 * motion tracker and one point tracker per initial PointSource. checkReason finds the first
 * MotionTracker in that list and compares its last measured distance and angle with the caller's
 * values. TakePhotoCheckResult bundles the outcome as a value type with field-wise equality.
 */
package camera.takephoto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class TakePhotoChecker {

    public FrameInfoHolder frameInfoSource;
    public List<PointSource> frames;
    /**
     * Filled by the constructor in a fixed order; checkReason stops at the first MotionTracker it
     * meets, so an earlier MotionTracker added later would take over.
     */
    public List<Check> checks;

    public float distanceLimit;
    public float angleLimit;

    public float overlapLimit;
    public float overlapAngleLimit;

    public int darkLimit;
    public int pixelLimit;

    public float arEngineNoiseThreshold;
    public float focusThreshold;

    /**
     * Consecutive frames refused for warnings, and how many may be refused before a frame is
     * judged on its reason alone.
     */
    public int skippedFrames;
    public int maxSkippedFrames;

    public enum BlockReason {
        DISTANCE,
        ANGLE,

        OVERLAP_DISTANCE,
        OVERLAP_ANGLE,
    }

    // warnings
    public enum WarningKind {
        FOCUS_CHANGING,
        DARK,

        PIXEL_MOVEMENT,
    }

    /**
     * equals and hashCode compare takePhoto, then reason by identity (enum constants), then
     * warnings by list equality, so two results with equal lists in the same order match.
     */
    public static final class TakePhotoCheckResult {
        public final boolean takePhoto;
        public final BlockReason reason;
        public final List<WarningKind> warnings;

        public TakePhotoCheckResult(boolean takePhoto, BlockReason reason, List<WarningKind> warnings) {
            this.takePhoto = takePhoto;
            this.reason = reason;
            this.warnings = warnings;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof TakePhotoCheckResult)) return false;

            TakePhotoCheckResult o = (TakePhotoCheckResult) other;

            boolean takePhotoEquals = takePhoto == o.takePhoto;
            if (!takePhotoEquals) return false;
            boolean reasonEquals = reason == o.reason;
            if (!reasonEquals) return false;
            boolean warningsEquals = Objects.equals(warnings, o.warnings);
            if (!warningsEquals) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Mixes the fields in order with factor 31: takePhoto true, reason null and an empty
            // list (hash 1) give 1*31+0 = 31, then 31*31+1 = 962.
            int $result = takePhoto ? 1 : 0;
            $result = $result * 31 + (reason == null ? 0 : reason.hashCode());
            $result = $result * 31 + warnings.hashCode();
            return $result;
        }

        @Override
        public String toString() {
            return "TakePhotoCheckResult(takePhoto=" +
                    takePhoto +
                    ", reason=" +
                    reason +
                    ", warnings=" +
                    warnings +
                    ')';
        }
    }

    /**
     * frames keeps the caller's list itself, and frameInfoSource is read for previewSize once per
     * initial frame, so it must be non-null whenever initialFrames is non-empty.
     */
    public TakePhotoChecker(FrameInfoHolder frameInfoSource, List<PointSource> initialFrames) {
        super();
        this.frameInfoSource = frameInfoSource;
        this.frames = initialFrames;

        this.checks = new ArrayList<>();

        this.distanceLimit = 1f;
        this.angleLimit = 0.5f;
        this.overlapLimit = 0.75f;
        this.overlapAngleLimit = 20f;
        // Must be set before arEngineNoiseThreshold below, which copies it as a float, so 10
        // becomes 10.0f.
        this.darkLimit = 10;

        this.pixelLimit = 10;

        // No separate AR_ENGINE value is kept anywhere, so it starts at the ARCore one.
        this.arEngineNoiseThreshold = darkLimit;
        // No value is kept anywhere: a focal length change of one pixel or more between frames
        // counts as refocusing.
        this.focusThreshold = 1f;
        // No value is kept anywhere: about one second of frames at ARCore's 30 fps.
        this.maxSkippedFrames = 30;

        // One PointTracker is added per initial frame after these three, so for n initial frames
        // the list holds n + 3 checks.
        checks.add(new FocusDeltaTracker(frameInfoSource));
        checks.add(new FocusStateCheck(frameInfoSource));
        checks.add(new MotionTracker(frameInfoSource));
        for (PointSource frame : initialFrames) {
            checks.add(new PointTracker(frame, frameInfoSource, this.frameInfoSource.previewSize));
        }
    }

    /**
     * null if can take photo, otherwise what prevents it
     */
    public BlockReason checkReason(float distance, float angle) {
        // Linear search on each call; with no MotionTracker registered the method returns null,
        // which means a photo is allowed.
        MotionTracker m = null;
        for (Check c : checks) {
            if (c instanceof MotionTracker) {
                m = (MotionTracker) c;
                break;
            }
        }
        if (null == m) return null;
        // Distance is tested before angle, so when both measured values exceed their limits the
        // result is DISTANCE; for example lastDistance 1.2 against distance 1.0 blocks, while
        // equal values pass.
        if (m.lastDistance > distance) {
            return BlockReason.DISTANCE;
        }
        if (m.lastAngle > angle) {
            return BlockReason.ANGLE;
        }
        return null;
    }
}
