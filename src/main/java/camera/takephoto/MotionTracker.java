/*
 * Measures how far the camera has moved and turned since a start pose, and keeps the peak
 * translation and rotation speeds between consecutive frames. update reads the latest FrameInfo
 * from the shared FrameInfoHolder and ignores a frame object it has already processed. On its
 * first frame it only records the start pose and the previous pose and time. reset moves the start
 * pose to the last processed frame, while speeds keep building from the previous pose and time
 * retained between calls; all angles come from angleBetween.
 */
package camera.takephoto;

import java.util.List;

import checks.Preconditions2;

import app.geometry.FloatVector3;
import app.math.Geometry;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import util.CoordinateUtils;
import matrix3.Matrix3;
import matrix4.Matrix4;

/**
 * [Check] implementation which tracks position and rotation
 * change between frames and rates this over time.
 *
 *
 * @constructor Creates a [MotionTracker]
 * @param frameInfoSource Source implementation to retrieve last frame's data
 */
public final class MotionTracker implements Check {
        /**
         * Distance and angle from startPose to the most recent frame, zeroed on reset and on the
         * first frame.
         */
        public float lastDistance;
        public float lastAngle;
        public Matrix4 startPose;
        /**
         * Pose and timestamp of the previously processed frame, used as the base for per-frame
         * speeds.
         */
        public Matrix4 previousPose;
        public double previousTime;
        /**
         * Last processed frame, compared by reference so the same FrameInfo object is not counted
         * twice.
         */
        public FrameInfoHolder.FrameInfo lastFrame;
        public final FrameInfoHolder frameInfoSource;
        /**
         * Each list holds at most one value, the largest speed seen since construction; reset does
         * not clear it.
         */
        public List<Float> translationSpeeds;
        public List<Float> rotationSpeeds;

    public MotionTracker(FrameInfoHolder frameInfoSource) {
        Preconditions2.checkNotNullParameter(frameInfoSource, "frameInfoSource");
        this.frameInfoSource = frameInfoSource;
        this.translationSpeeds = CollectionsKt.toMutableList(EmptyList.INSTANCE);
        this.rotationSpeeds = CollectionsKt.toMutableList(EmptyList.INSTANCE);
    }

        @Override
        public void reset() {
            // If no frame has been processed yet, startPose becomes null and the next update
            // starts over as a first frame.
            FrameInfoHolder.FrameInfo latest = this.lastFrame;
            this.startPose = latest != null ? latest.transform : null;
            this.lastDistance = 0.0F;
            this.lastAngle = 0.0F;
        }

        @Override
        public void update() {
            FrameInfoHolder.FrameInfo currentFrame = this.frameInfoSource.latestFrame;
            if (currentFrame == null || currentFrame == this.lastFrame) {
                return;
            }
            this.lastFrame = currentFrame;
            Matrix4 referencePose = this.startPose;
            if (referencePose == null) {
                // First frame after construction, or after a reset with no frame: it only sets the
                // reference and previous values, and no speed is recorded.
                Matrix4 currentPose = this.startPose = currentFrame.transform;
                this.lastDistance = 0.0F;
                this.lastAngle = 0.0F;
                this.previousPose = currentPose;
                this.previousTime = currentFrame.timestamp;
                return;
            }
            Matrix4 rotPreviousFrame = this.previousPose;
            if (rotPreviousFrame != null) {
                Matrix4 pose = currentFrame.transform;
                FloatVector3 startPosition = CoordinateUtils.positionOf(referencePose);
                FloatVector3 position = CoordinateUtils.positionOf(pose);
                Geometry geometry = Geometry.INSTANCE;
                this.lastDistance = geometry.distance3D(startPosition, position);
                this.lastAngle = this.angleBetween(referencePose, currentFrame.transform);
                // Speed is distance over elapsed seconds; equal timestamps make elapsedSeconds 0,
                // giving an infinite speed, or NaN when nothing moved.
                double elapsed = currentFrame.timestamp - this.previousTime;
                Matrix4 rotCurrentFrame = currentFrame.transform;
                float translation = geometry.distance3D(CoordinateUtils.positionOf(rotPreviousFrame), CoordinateUtils.positionOf(rotCurrentFrame));
                float elapsedSeconds = (float) elapsed;
                this.translationSpeeds.add(translation / elapsedSeconds);
                // Sorting ascending and then dropping the first element keeps only the maximum:
                // 0.2 then 0.5 leaves [0.5], and a later 0.3 still leaves [0.5].
                CollectionsKt.sort(this.translationSpeeds);
                if (this.translationSpeeds.size() > 1) {
                    this.translationSpeeds.remove(0);
                }

                float speed = this.angleBetween(rotPreviousFrame, currentFrame.transform) / elapsedSeconds;
                this.rotationSpeeds.add(speed);
                CollectionsKt.sort(this.rotationSpeeds);
                if (this.rotationSpeeds.size() > 1) {
                    this.rotationSpeeds.remove(0);
                }
            }

            this.previousTime = currentFrame.timestamp;
            this.previousPose = currentFrame.transform;
        }

        /**
         * Angle in degrees between the rotations of two poses, at most 180.
         */
        public final float angleBetween(Matrix4 poseA, Matrix4 poseB) {
            Matrix3 rotationA = poseA.toMatrix3();
            Matrix3 rotationB = poseB.toMatrix3();
            Geometry geometry = Geometry.INSTANCE;
            // The quaternion dot product is clamped to [-1, 1] before acos, and doubling gives a
            // rotation angle between 0 and 360 degrees.
            double angle = (float) 2
                    * (float) Math.acos(Math.max(-1.0, Math.min(1.0, rotationA.toQuaternion().dot(rotationB.toQuaternion()))))
                    * 180 / Math.PI;
            // Folds angles above 180 back, so opposite-sign quaternions of one rotation agree: a
            // dot of −0.966 gives 330, which becomes 30.
            return (float) Math.min(angle, 360 - angle);
        }
    }
