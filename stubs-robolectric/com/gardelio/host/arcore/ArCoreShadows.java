// The ARCore stand-in: Robolectric shadows of the com.google.ar.core classes the app calls.
// ARCore needs a device with a camera and motion tracking; under Robolectric these shadows answer
// in its place. The availability check says "supported and installed"; a session offers one camera
// config; each update() gives a tracking frame whose camera pose moves along a fixed path, and
// its point cloud is a fixed grid of feature points on a wall 2 m ahead, and its camera image a
// chequerboard on that wall seen from the frame's pose. Hit tests meet that wall, and with depth
// mode AUTOMATIC the frame's depth images hold each pixel's depth to it (see WallDepth).
package com.gardelio.host.arcore;

import android.content.Context;
import android.util.Range;
import android.util.Size;

import com.google.ar.core.Anchor;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Camera;
import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.CameraIntrinsics;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.ImageMetadata;
import com.google.ar.core.LightEstimate;
import com.google.ar.core.PointCloud;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingFailureReason;
import com.google.ar.core.TrackingState;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The shadows; src/test/resources/robolectric.properties registers them for every test. */
public final class ArCoreShadows {
    /** Camera image size of the one camera config, in pixels. */
    public static final int WIDTH = 1920;
    public static final int HEIGHT = 1080;
    /** Frame period, in nanoseconds (30 fps). */
    public static final long FRAME_NANOS = 33_333_333L;

    private ArCoreShadows() {
    }

    /** The camera pose of frame {@code index}: a walk along +x at 2 cm a frame, turning 0.5 degree a frame about y. */
    public static Pose poseAt(long index) {
        double yaw = Math.toRadians(0.5 * index);
        return new Pose(new float[] {0.02f * index, 0f, 0f},
                new float[] {0f, (float) Math.sin(yaw / 2), 0f, (float) Math.cos(yaw / 2)});
    }

    private static <T> T make(Class<T> type) {
        return ReflectionHelpers.callConstructor(type);
    }

    @Implements(ArCoreApk.class)
    public static class ShadowArCoreApk {
        private static ArCoreApk instance;

        /** ARCore's own instance is a subclass with its own check; the stand-in hands out the base class. */
        @Implementation
        protected static synchronized ArCoreApk getInstance() {
            if (instance == null) {
                instance = make(ArCoreApk.class);
            }
            return instance;
        }

        @Implementation
        protected ArCoreApk.Availability checkAvailability(Context context) {
            return ArCoreApk.Availability.SUPPORTED_INSTALLED;
        }
    }

    @Implements(Session.class)
    public static class ShadowSession {
        private long frames;
        private boolean paused = true;
        private Config config;
        private CameraConfig cameraConfig;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void __constructor__(Context context, java.util.Set<Session.Feature> features) {
        }

        @Implementation
        protected static void loadDynamicSymbolsAfterSessionCreate() {
        }

        @Implementation
        protected void close() {
            paused = true;
        }

        @Implementation
        protected void resume() {
            paused = false;
        }

        @Implementation
        protected void pause() {
            paused = true;
        }

        public boolean isPaused() {
            return paused;
        }

        @Implementation
        protected Frame update() {
            Frame frame = make(Frame.class);
            ShadowFrame shadow = Shadow.extract(frame);
            shadow.index = frames++;
            shadow.depth = getConfig().getDepthMode() != Config.DepthMode.DISABLED;
            return frame;
        }

        @Implementation
        protected Anchor createAnchor(Pose pose) {
            Anchor anchor = make(Anchor.class);
            ((ShadowAnchor) Shadow.extract(anchor)).pose = pose;
            return anchor;
        }

        @Implementation
        protected List<CameraConfig> getSupportedCameraConfigs(CameraConfigFilter filter) {
            return Collections.singletonList(make(CameraConfig.class));
        }

        @Implementation
        protected void setCameraConfig(CameraConfig cameraConfig) {
            this.cameraConfig = cameraConfig;
        }

        @Implementation
        protected CameraConfig getCameraConfig() {
            return cameraConfig != null ? cameraConfig : make(CameraConfig.class);
        }

        @Implementation
        protected Config getConfig() {
            if (config == null) {
                config = make(Config.class);
            }
            return config;
        }

        @Implementation
        protected void configure(Config config) {
            this.config = config;
        }

        @Implementation
        protected boolean isImageStabilizationModeSupported(Config.ImageStabilizationMode mode) {
            return false;
        }

        /** Depth from motion (AUTOMATIC) is served, as on a device without a depth sensor. */
        @Implementation
        protected boolean isDepthModeSupported(Config.DepthMode mode) {
            return mode == Config.DepthMode.DISABLED || mode == Config.DepthMode.AUTOMATIC;
        }

        @Implementation
        protected void setCameraTextureName(int textureId) {
        }

        @Implementation
        protected void setDisplayGeometry(int rotation, int width, int height) {
        }

        @Implementation
        protected void finalize() {
        }
    }

    /** An anchor keeps the pose it was made with (the stand-in's map is never corrected) until detached. */
    @Implements(Anchor.class)
    public static class ShadowAnchor {
        private Pose pose;
        private TrackingState state = TrackingState.TRACKING;

        @Implementation
        protected Pose getPose() {
            return pose;
        }

        @Implementation
        protected TrackingState getTrackingState() {
            return state;
        }

        @Implementation
        protected void detach() {
            state = TrackingState.STOPPED;
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(CameraConfigFilter.class)
    public static class ShadowCameraConfigFilter {
        @RealObject private CameraConfigFilter self;

        @Implementation
        protected void __constructor__(Session session) {
        }

        @Implementation
        protected CameraConfigFilter setTargetFps(EnumSet<CameraConfig.TargetFps> fps) {
            return self;
        }
    }

    @Implements(CameraConfig.class)
    public static class ShadowCameraConfig {
        @Implementation
        protected Size getImageSize() {
            return new Size(WIDTH, HEIGHT);
        }

        @Implementation
        protected Size getTextureSize() {
            return new Size(WIDTH, HEIGHT);
        }

        @Implementation
        protected Range<Integer> getFpsRange() {
            return new Range<>(30, 30);
        }

        @Implementation
        protected String getCameraId() {
            return "0";
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(Config.class)
    public static class ShadowConfig {
        private Config.FocusMode focus = Config.FocusMode.FIXED;
        private Config.GeospatialMode geospatial = Config.GeospatialMode.DISABLED;
        private Config.DepthMode depth = Config.DepthMode.DISABLED;
        private Config.LightEstimationMode light = Config.LightEstimationMode.DISABLED;
        private Config.ImageStabilizationMode stabilization = Config.ImageStabilizationMode.OFF;
        @RealObject private Config self;

        @Implementation
        protected Config.FocusMode getFocusMode() {
            return focus;
        }

        @Implementation
        protected Config setFocusMode(Config.FocusMode mode) {
            focus = mode;
            return self;
        }

        @Implementation
        protected Config.GeospatialMode getGeospatialMode() {
            return geospatial;
        }

        @Implementation
        protected Config setGeospatialMode(Config.GeospatialMode mode) {
            geospatial = mode;
            return self;
        }

        @Implementation
        protected Config.DepthMode getDepthMode() {
            return depth;
        }

        @Implementation
        protected Config setDepthMode(Config.DepthMode mode) {
            depth = mode;
            return self;
        }

        @Implementation
        protected Config.LightEstimationMode getLightEstimationMode() {
            return light;
        }

        @Implementation
        protected Config setLightEstimationMode(Config.LightEstimationMode mode) {
            light = mode;
            return self;
        }

        @Implementation
        protected Config.ImageStabilizationMode getImageStabilizationMode() {
            return stabilization;
        }

        @Implementation
        protected Config setImageStabilizationMode(Config.ImageStabilizationMode mode) {
            stabilization = mode;
            return self;
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(Frame.class)
    public static class ShadowFrame {
        long index;
        /** Whether the session's depth mode was on when this frame was made. */
        boolean depth;

        @Implementation
        protected Camera getCamera() {
            Camera camera = make(Camera.class);
            ((ShadowCamera) Shadow.extract(camera)).index = index;
            return camera;
        }

        @Implementation
        protected long getTimestamp() {
            return index * FRAME_NANOS;
        }

        @Implementation
        protected LightEstimate getLightEstimate() {
            return make(LightEstimate.class);
        }

        @Implementation
        protected ImageMetadata getImageMetadata() {
            return make(ImageMetadata.class);
        }

        @Implementation
        protected boolean hasDisplayGeometryChanged() {
            return index == 0;
        }

        /**
         * The ray through (x, y), taken as a pixel of the camera image (the stand-in's display shows
         * that image as it is, see transformCoordinates3d), meets the wall: one hit there, or none
         * when the ray runs away from it.
         */
        @Implementation
        protected List<HitResult> hitTest(float x, float y) {
            Pose pose = poseAt(index);
            float[] ray = rayThrough(pose, x, y);
            float t = wallHit(pose, ray);
            if (!(t > 0)) {
                return Collections.emptyList();
            }
            float[] origin = pose.getTranslation();
            HitResult hit = make(HitResult.class);
            // A hit on a plane: its pose sits at the intersection with +y along the wall's normal.
            ((ShadowHitResult) Shadow.extract(hit)).pose = new Pose(
                    new float[] {origin[0] + t * ray[0], origin[1] + t * ray[1], origin[2] + t * ray[2]},
                    new float[] {(float) Math.sqrt(0.5), 0f, 0f, (float) Math.sqrt(0.5)});
            return Collections.singletonList(hit);
        }

        /** The smoothed depth image: each pixel's depth to the wall in millimetres (DEPTH16). */
        @Implementation
        protected android.media.Image acquireDepthImage16Bits() {
            return wallDepth().depthImage();
        }

        /** The raw depth image: the same depths, since the stand-in's wall needs no smoothing. */
        @Implementation
        protected android.media.Image acquireRawDepthImage16Bits() {
            return wallDepth().depthImage();
        }

        /** The raw depth's confidence (Y8, same size): full (255) for every pixel with a depth. */
        @Implementation
        protected android.media.Image acquireRawDepthConfidenceImage() {
            return wallDepth().confidenceImage();
        }

        private WallDepth wallDepth() {
            if (!depth) {
                throw new IllegalStateException("Depth mode is disabled");
            }
            return new WallDepth(poseAt(index), index * FRAME_NANOS);
        }

        /** The camera image of this frame: the wall as the frame's camera sees it (see CameraImage). */
        @Implementation
        protected android.media.Image acquireCameraImage() {
            return CameraImage.of(poseAt(index), index * FRAME_NANOS);
        }

        @Implementation
        protected PointCloud acquirePointCloud() {
            return make(PointCloud.class);
        }

        /**
         * OpenGL device coordinates (x, y pairs) to 3D ones, with no stabilisation: the device
         * coordinates stay as they are, texture coordinates are ((x + 1) / 2, (1 - y) / 2), and
         * the third component, which divides the other two, is 1.
         */
        @Implementation
        protected void transformCoordinates3d(com.google.ar.core.Coordinates2d inputCoordinates, FloatBuffer input2d,
                com.google.ar.core.Coordinates3d outputCoordinates, FloatBuffer output3d) {
            if (inputCoordinates != com.google.ar.core.Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES) {
                throw new IllegalArgumentException("Unsupported input coordinates " + inputCoordinates);
            }
            boolean texture = outputCoordinates == com.google.ar.core.Coordinates3d.EIS_TEXTURE_NORMALIZED;
            int start = input2d.position();
            int vertices = (input2d.limit() - start) / 2;
            for (int i = 0; i < vertices; i++) {
                float x = input2d.get(start + 2 * i);
                float y = input2d.get(start + 2 * i + 1);
                output3d.put(output3d.position() + 3 * i, texture ? (x + 1f) / 2f : x);
                output3d.put(output3d.position() + 3 * i + 1, texture ? (1f - y) / 2f : y);
                output3d.put(output3d.position() + 3 * i + 2, 1f);
            }
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(Camera.class)
    public static class ShadowCamera {
        long index;

        @Implementation
        protected TrackingState getTrackingState() {
            return TrackingState.TRACKING;
        }

        @Implementation
        protected TrackingFailureReason getTrackingFailureReason() {
            return TrackingFailureReason.NONE;
        }

        @Implementation
        protected Pose getPose() {
            return poseAt(index);
        }

        @Implementation
        protected Pose getDisplayOrientedPose() {
            return poseAt(index);
        }

        @Implementation
        protected void getViewMatrix(float[] matrix, int offset) {
            poseAt(index).inverse().toMatrix(matrix, offset);
        }

        @Implementation
        protected void getProjectionMatrix(float[] matrix, int offset, float near, float far) {
            float fovy = (float) Math.toDegrees(2 * Math.atan(HEIGHT / 2.0 / FOCAL));
            android.opengl.Matrix.perspectiveM(matrix, offset, fovy, (float) WIDTH / HEIGHT, near, far);
        }

        @Implementation
        protected CameraIntrinsics getImageIntrinsics() {
            return make(CameraIntrinsics.class);
        }

        @Implementation
        protected CameraIntrinsics getTextureIntrinsics() {
            return make(CameraIntrinsics.class);
        }
    }

    /** Focal length of the stand-in camera, in pixels. */
    public static final float FOCAL = 1500f;

    /**
     * The world-space direction of the ray through camera image pixel (u, v) from a camera at
     * {@code pose} that looks along -z with y up; its camera-space z component is -1.
     */
    static float[] rayThrough(Pose pose, float u, float v) {
        return pose.rotateVector(new float[] {(u - WIDTH / 2f) / FOCAL, (HEIGHT / 2f - v) / FOCAL, -1f});
    }

    /**
     * How far along {@code ray} (a multiple of it) from the pose's position the wall lies: since
     * the ray's camera-space z is -1, this is also the depth along the camera's axis. Not positive
     * (or not a number) when the ray does not reach the wall.
     */
    static float wallHit(Pose pose, float[] ray) {
        return (-WALL_DISTANCE - pose.getTranslation()[2]) / ray[2];
    }

    /** A hit result keeps the pose the frame's hit test found. */
    @Implements(HitResult.class)
    public static class ShadowHitResult {
        private Pose pose;

        @Implementation
        protected Pose getHitPose() {
            return pose;
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(CameraIntrinsics.class)
    public static class ShadowCameraIntrinsics {
        @Implementation
        protected float[] getFocalLength() {
            return new float[] {FOCAL, FOCAL};
        }

        @Implementation
        protected float[] getPrincipalPoint() {
            return new float[] {WIDTH / 2f, HEIGHT / 2f};
        }

        @Implementation
        protected int[] getImageDimensions() {
            return new int[] {WIDTH, HEIGHT};
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(ImageMetadata.class)
    public static class ShadowImageMetadata {
        @Implementation
        protected long getLong(int key) {
            // SENSOR_EXPOSURE_TIME (0xE0000) and any other long: 10 ms.
            return 10_000_000L;
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(LightEstimate.class)
    public static class ShadowLightEstimate {
        @Implementation
        protected float getPixelIntensity() {
            return 0.5f;
        }

        @Implementation
        protected LightEstimate.State getState() {
            return LightEstimate.State.VALID;
        }

        @Implementation
        protected void finalize() {
        }
    }

    /** Spacing of the feature points on the wall, in metres. */
    public static final float WALL_STEP = 0.25f;
    /** Distance of the wall in front of the start position (along -z), in metres. */
    public static final float WALL_DISTANCE = 2f;

    /**
     * The feature points: a fixed grid on a wall 2 m ahead, 40 columns from x = -2 m along the
     * walk and 12 rows about y = 0, each with the same id on every frame and confidence 1.
     */
    @Implements(PointCloud.class)
    public static class ShadowPointCloud {
        private static final int COLUMNS = 40;
        private static final int ROWS = 12;

        @Implementation
        protected IntBuffer getIds() {
            IntBuffer ids = IntBuffer.allocate(COLUMNS * ROWS);
            for (int i = 0; i < COLUMNS * ROWS; i++) {
                ids.put(i, i + 1);
            }
            return ids;
        }

        @Implementation
        protected FloatBuffer getPoints() {
            FloatBuffer points = FloatBuffer.allocate(4 * COLUMNS * ROWS);
            for (int i = 0; i < COLUMNS * ROWS; i++) {
                points.put(4 * i, -2f + WALL_STEP * (i % COLUMNS));
                points.put(4 * i + 1, WALL_STEP * (i / COLUMNS - ROWS / 2));
                points.put(4 * i + 2, -WALL_DISTANCE);
                points.put(4 * i + 3, 1f);
            }
            return points;
        }

        @Implementation
        protected long getTimestamp() {
            return 0L;
        }

        @Implementation
        protected void release() {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
