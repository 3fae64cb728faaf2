/*
 * Decides once per AR frame whether a photo is taken, and picks which on-screen notices to show.
 * Each evaluate call writes the frame's preview size and camera data into the shared
 * FrameInfoHolder and hands the sample to both point sources. It then updates every check of a
 * lazily built TakePhotoChecker, which reads those same holders. From the checks it gathers focus,
 * darkness and pixel-movement warnings, then asks the checker for a trigger reason, using either
 * the configured pose thresholds or limits derived from the wanted image overlap, and may hold
 * back a photo for a bounded number of warned frames. When a FrameEventLog is given, the frame's
 * pose, intrinsics, image quality and tracked points are appended to its file as one JSON line.
 */
package camera.takephoto;

import android.content.Context;
import android.location.Location;
import android.util.Size;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.geometry.FloatVector3;
import app.geometry.Vector3;
import capture.CaptureInfo;
import midedex.log.LogFile;
import app.math.Geometry;
import app.prefs.AppPreferences;
import app.tracking.ArFrameState;
import app.tracking.ArSample;
import kotlin.collections.ArraysKt;
import app.ar.ArSession;
import checks.Preconditions2;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import com.gardelio.R;
import util.CoordinateUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import logging.Logger2;
import matrix4.Matrix4;
import projection.Projection;
import json.time.FrameTimeReference;
import android.content.res.Configuration;

/**
 * Trigger to determine when next photo should be taken.
 *
 * Based on differences between current and previous frames a decision is made if photo trigger
 * condition is fulfilled and next photo should be taken.
 *
 * @see TriggerType
 * @see TakePhotoChecker
 */
public final class CaptureTrigger {

    /**
     * Representation of a type of the [CaptureTrigger]. This is used to determine if photo should
     * be taken.
     */
    public enum TriggerType {
        /**
         * POSE passes movementThreshold and angleThreshold to the checker as they are, while
         * OVERLAP derives both limits in evaluate from overlapThreshold, the scene distance and
         * the focal length.
         */
        POSE, // Photo is triggered based on device's position and movement
        OVERLAP // Photo is triggered upon theoretical overlap threshold is hit
    }

    /**
     * Class holding information about current trigger event, which can be written to log file.
     *
     * @constructor Creates a [CaptureTrigger.FrameEventLog]
     * @param catchLogFrame Current log frame
     * @param originGps GPS coordinate of current AR origin point
     * @param originPose Position of current AR origin point
     */
    public static final class FrameEventLog {
        public final LogFile catchLogFrame;
        public final Location originGps;
        public final ArFrameState originPose;

        public FrameEventLog(
                LogFile catchLogFrame,
                Location originGps,
                ArFrameState originPose
        ) {
            // Only catchLogFrame is required; originGps and originPose may be null, and evaluate
            // then writes zero coordinates to the log.
            Preconditions2.checkNotNullParameter(catchLogFrame, "catchLogFrame");
            this.catchLogFrame = catchLogFrame;
            this.originGps = originGps;
            this.originPose = originPose;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof CaptureTrigger.FrameEventLog)) {
                return false;
            } else {
                CaptureTrigger.FrameEventLog other = (CaptureTrigger.FrameEventLog)o;
                if (!Preconditions2.areEqual(this.catchLogFrame, other.catchLogFrame)) {
                    return false;
                } else if (!Preconditions2.areEqual(this.originGps, other.originGps)) {
                    return false;
                } else {
                    return Preconditions2.areEqual(this.originPose, other.originPose);
                }
            }
        }

        public int hashCode() {
            // No null guard is needed here because the constructor rejects a null catchLogFrame;
            // the two nullable fields hash as 0 when absent.
            int result = this.catchLogFrame.hashCode();
            result = result * 31 + (this.originGps == null ? 0 : this.originGps.hashCode());
            result = result * 31 + (this.originPose == null ? 0 : this.originPose.hashCode());
            return result;
        }

        public String toString() {
            return "FrameEventLog(catchLogFrame=" + this.catchLogFrame + ", originGps=" + this.originGps + ", originPose=" + this.originPose + ")";
        }
    }

    /**
     * evaluate reads this on every call, so a change takes effect from the next frame.
     */
    public TriggerType triggerType = TriggerType.OVERLAP;

    /**
     * Has two roles in evaluate: when true, frames with warnings may be skipped, and the
     * moving-too-fast notice goes to primaryNoticeRes instead of secondaryNoticeRes.
     */
    public boolean useFirstSlot = true;

    public float movementThreshold;

    public float angleThreshold;

    public float overlapThreshold;

    /**
     * String resource id of the notice to show, or -1 for none; both notice slots are reset at the
     * start of the notice step in every evaluate call.
     */
    public int primaryNoticeRes = -1;

    public int secondaryNoticeRes = -1;

    /**
     * These three holders are shared with the checker's checks: evaluate writes this frame into
     * them first, and the checks read from them when updated.
     */
    public final FrameInfoHolder frameInfo = new FrameInfoHolder();
    public final CurrentFrameHolder currentFrame = new CurrentFrameHolder();
    public final LatestFrameHolder latestFrame = new LatestFrameHolder();
    /**
     * Holds a TakePhotoChecker that is built on the first getAnalyzer call, so its checks and
     * counters such as skippedFrames persist across evaluate calls.
     */
    public final Lazy lazyAnalyzer;

    public final TakePhotoChecker getAnalyzer() {
        return (TakePhotoChecker)this.lazyAnalyzer.getValue();
    }

    public CaptureTrigger() {
        // Thresholds are read from preferences only here, at construction; later preference
        // changes reach this instance only if the public fields are assigned.
        this.movementThreshold = ((Number)AppPreferences.distanceThresholdInMeters.value).floatValue();
        // The angle preference is read as a whole number of degrees.
        this.angleThreshold = (float)((Number)AppPreferences.angleThresholdInDegree.value).intValue();
        // The preference is a percentage, so a stored 60 becomes 0.6.
        this.overlapThreshold = ((Number)AppPreferences.overlapValue.value).floatValue() / 100.0F;
        class AnalyzerFactory extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                // The checker receives the shared frame info and both point sources, with the
                // current-frame source first and the latest-frame source second.
                return new TakePhotoChecker(frameInfo, ArraysKt.toList(new PointSource[]{currentFrame,
                        latestFrame}));
            }

            AnalyzerFactory() {
                super(0);
            }
        }

        this.lazyAnalyzer = LazyKt.lazy(new AnalyzerFactory());
    }

    /**
     * Determines if provided [ArSample] indicates the photo should be taken.
     *
     * @param arSample Information about frame
     * @param session Current ARSession
     * @param context Application's context
     * @param timeReference Reference to decode frame timestamp to UTC time
     * @param frameEventLog Object that logs when the photo should be taken if not null.
     * @param currentArType Id of the current AR engine used
     *
     * @return True if a photo should be taken, false otherwise
     */
    public final boolean evaluate(
            ArSample arSample,
            ArSession session,
            Context context,
            FrameTimeReference timeReference,
            CaptureTrigger.FrameEventLog frameEventLog,
            ArSession.ArType currentArType
    ) {
        Preconditions2.checkNotNullParameter(session, "session");
        Preconditions2.checkNotNullParameter(context, "context");
        Preconditions2.checkNotNullParameter(currentArType, "arType");
        int[] imageDimension = arSample.frame.trackables.imageSize;
        // Replaces the default 1920x1080 preview size with the sample's image size; width and
        // height are used below for the overlap footprint.
        this.frameInfo.previewSize = new Size(imageDimension[0], imageDimension[1]);
        // Converted from milliseconds to seconds. Without a time reference every frame gets
        // timestamp 0. ArCoreSessionManager stores the frame time in exposure and the exposure
        // duration in timestamp, and ArFrameController reads them so.
        double timestampSeconds = (timeReference != null ? timeReference.toUtcTime(arSample.exposure) : 0.0) / 1000.0;
        Matrix4 cameraTransform = arSample.frame.arState.camera;
        Projection cameraIntrinsicMatrix = CoordinateUtils.intrinsicMatrixOf(arSample.frame);
        // The sample's timestamp field is divided by 10^9, treating it as nanoseconds: 33,000,000
        // becomes 0.033 seconds.
        double exposureSeconds = arSample.timestamp / Math.pow(10.0, 9.0);
        float sampleGrainIntensity = arSample.brightness;
        // Portrait maps to 1; landscape and any other configuration value map to 0.
        int screenOrientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
        // A new FrameInfo object is made on every call, so checks that compare frames by reference
        // see each call as a new frame.
        this.frameInfo.latestFrame = new FrameInfoHolder.FrameInfo(timestampSeconds, cameraTransform,
                cameraIntrinsicMatrix, exposureSeconds, sampleGrainIntensity, screenOrientation);
        // Both point sources receive the same sample and session on every call.
        this.currentFrame.sample = arSample;
        this.currentFrame.session = session;
        this.latestFrame.sample = arSample;
        this.latestFrame.session = session;
        // Checks are updated only after frameInfo and the sources hold this frame, so each check
        // reads current data; every warning and trigger step below reads the state these updates
        // leave.
        Iterator<Check> checkIterator = this.getAnalyzer().checks.iterator();

        while (checkIterator.hasNext()) {
            checkIterator.next().update();
        }

        // The noise limit is the checker's darkLimit, except for the AR_ENGINE type, which uses
        // arEngineNoiseThreshold.
        float noiseThreshold = this.getAnalyzer().darkLimit;
        if (currentArType == ArSession.ArType.AR_ENGINE) {
            noiseThreshold = this.getAnalyzer().arEngineNoiseThreshold;
        }

        TakePhotoChecker checker = this.getAnalyzer();
        TriggerType type = this.triggerType;
        float overlap = this.overlapThreshold;
        float poseDistance = this.movementThreshold;
        float poseAngle = this.angleThreshold;
        boolean skipWhenWarned = this.useFirstSlot;
        // Warnings are appended in a fixed order: focus changing, then dark, then pixel movement.
        List<TakePhotoChecker.WarningKind> warnings = CollectionsKt.toMutableList(EmptyList.INSTANCE);

        // Only the first FocusDeltaTracker in the check list is consulted.
        FocusDeltaTracker focusTracker = null;
        for (Check check : checker.checks) {
            if (check instanceof FocusDeltaTracker) {
                focusTracker = (FocusDeltaTracker) check;
                break;
            }
        }
        boolean focusChanging = false;
        if (focusTracker != null) {
            float focusThreshold = checker.focusThreshold;
            // A single recent focal-length change above focusThreshold is enough to flag focus as
            // changing.
            for (Float delta : focusTracker.deltas) {
                if (delta > focusThreshold) {
                    focusChanging = true;
                    break;
                }
            }
        }
        if (focusChanging) {
            warnings.add(TakePhotoChecker.WarningKind.FOCUS_CHANGING);
        }

        FocusStateCheck noiseCheck = null;
        for (Check check : checker.checks) {
            if (check instanceof FocusStateCheck) {
                noiseCheck = (FocusStateCheck) check;
                break;
            }
        }
        // A noise level at or above the threshold, or NaN, counts as dark. Without a FocusStateCheck no
        // dark warning is raised.
        if (noiseCheck != null && !(noiseCheck.brightness < noiseThreshold)) {
            warnings.add(TakePhotoChecker.WarningKind.DARK);
        }

        // Collects every PointTracker in check order; this list drives both the movement warning
        // and the overlap distance.
        List<PointTracker> pointTrackers = CollectionsKt.toMutableList(EmptyList.INSTANCE);
        for (Check check : checker.checks) {
            if (check instanceof PointTracker) {
                pointTrackers.add((PointTracker) check);
            }
        }
        boolean movementWithinLimit = false;
        boolean anyReady = false;
        // movementWithinLimit ends true if at least one tracker has its whole movement history at
        // or below pixelLimit, and anyReady ends true if at least one tracker has enough points.
        // With no trackers both stay false, so PIXEL_MOVEMENT is raised and no photo is taken.
        for (PointTracker tracker : pointTrackers) {
            float movementLimit = checker.pixelLimit;
            boolean trackerWithinLimit = true;
            for (Float movement : tracker.movementHistory) {
                if (movement > movementLimit) {
                    trackerWithinLimit = false;
                    break;
                }
            }
            if (trackerWithinLimit) {
                movementWithinLimit = true;
            }
            if (tracker.hasEnoughPoints) {
                anyReady = true;
            }
        }
        if (!movementWithinLimit) {
            warnings.add(TakePhotoChecker.WarningKind.PIXEL_MOVEMENT);
        }

        TakePhotoChecker.TakePhotoCheckResult checkResult;
        // With no ready tracker the result is no photo; warnings are still reported and
        // skippedFrames is left unchanged.
        if (!anyReady) {
            checkResult = new TakePhotoChecker.TakePhotoCheckResult(false, null, warnings);
        } else {
            TakePhotoChecker.BlockReason reason;
            switch (type) {
                // In overlap mode reason stays null, so no photo is taken, when there is no latest
                // frame info or when any tracker's scale exceeds 0.99.
                case OVERLAP: {
                    reason = null;
                    FrameInfoHolder.FrameInfo currentInfo = checker.frameInfoSource.latestFrame;
                    if (currentInfo != null) {
                        boolean covered = false;
                        for (PointTracker tracker : pointTrackers) {
                            if (tracker.scale > 0.99) {
                                covered = true;
                                break;
                            }
                        }
                        if (!covered) {
                            Size previewSize = checker.frameInfoSource.previewSize;
                            // Average distance between the camera and the tracked points
                            float distanceSum = 0.0F;
                            int distanceCount = 0;
                            // Each tracker contributes the trimmed mean (0.1, 0.4) of the
                            // distances from the camera position at its last frame to each of its
                            // initial points; trackers with no frame or no points are left out of
                            // the average.
                            for (PointTracker tracker : pointTrackers) {
                                FrameInfoHolder.FrameInfo trackerFrame = tracker.lastFrame;
                                Float distance;
                                if (trackerFrame != null) {
                                    Map<Long, FloatVector3> points = tracker.initialPoints;
                                    if (points != null && !points.isEmpty()) {
                                        FloatVector3 cameraPosition = CoordinateUtils.positionOf(trackerFrame.transform);
                                        List<Float> distances = CollectionsKt.toMutableList(EmptyList.INSTANCE);
                                        for (Map.Entry<Long, FloatVector3> entry : tracker.initialPoints.entrySet()) {
                                            FloatVector3 point = entry.getValue();
                                            distances.add(Geometry.INSTANCE.distance3D(point, cameraPosition));
                                        }
                                        distance = tracker.trimmedMean(distances, 0.1F, 0.4F);
                                    } else {
                                        distance = null;
                                    }
                                } else {
                                    distance = null;
                                }
                                if (distance != null) {
                                    distanceSum += distance;
                                    distanceCount++;
                                }
                            }
                            // Falls back to 2.5 when no tracker gave a distance, and never goes
                            // below 0.25: an average of 0.1 becomes 0.25.
                            float sceneDistance = Math.max(distanceCount > 0 ? distanceSum / distanceCount : 2.5F, 0.25F);
                            float threshold = checker.frameInfoSource.defaultThreshold;
                            // Focal length is taken as the first entry of the intrinsic matrix's
                            // first column.
                            float focalLength = currentInfo.intrinsicMatrix.columns.get(0).get(0);
                            // Size of the imaged area, reduced by the wanted overlap
                            float scale = threshold * sceneDistance / (threshold / previewSize.getWidth() * focalLength * previewSize.getWidth());
                            // The footprint is measured across the shorter image side: with a
                            // 1920x1080 preview, 1080 × 0.00133 ≈ 1.44.
                            float footprint = Math.min(previewSize.getWidth() * scale, scale * previewSize.getHeight());
                            // The distance limit is the footprint minus its overlap share, and the
                            // angle limit is 90 − acos(1 − (overlap − 0.1)) in degrees. For
                            // overlap 0.6 these are 1.44 × 0.4 ≈ 0.58 and 90 − 60 = 30 degrees.
                            TakePhotoChecker.BlockReason movementReason = checker.checkReason(footprint - footprint * overlap,
                                    (float) (90 - (float) Math.acos(1 - (overlap - 0.1F)) * 180 / Math.PI));
                            // Any other reason from checkReason is discarded, leaving reason
                            // null.
                            if (movementReason == TakePhotoChecker.BlockReason.DISTANCE) {
                                reason = TakePhotoChecker.BlockReason.OVERLAP_DISTANCE;
                            } else if (movementReason == TakePhotoChecker.BlockReason.ANGLE) {
                                reason = TakePhotoChecker.BlockReason.OVERLAP_ANGLE;
                            }
                        }
                    }
                    break;
                }
                case POSE:
                    // In pose mode whatever checkReason returns, including null, becomes the
                    // reason directly.
                    reason = checker.checkReason(poseDistance, poseAngle);
                    break;
                default:
                    // Unreachable while TriggerType has only its two constants.
                    throw new NoWhenBranchMatchedException();
            }
            int skipped;
            // With useFirstSlot set and any warning present, photos are withheld for up to
            // maxSkippedFrames consecutive frames. With a limit of 3, frames one to three are
            // skipped, and the fourth warned frame is evaluated normally and resets the counter to
            // 0.
            if (skipWhenWarned && !warnings.isEmpty() && (skipped = checker.skippedFrames) < checker.maxSkippedFrames) {
                checker.skippedFrames = skipped + 1;
                checkResult = new TakePhotoChecker.TakePhotoCheckResult(false, null, warnings);
            } else {
                checker.skippedFrames = 0;
                // A photo is taken exactly when a reason was found; a frame without warnings also
                // clears the skip counter here.
                checkResult = new TakePhotoChecker.TakePhotoCheckResult(reason != null, reason, warnings);
            }
        }

        // Notices are cleared first so they reflect only this frame's warnings.
        this.primaryNoticeRes = -1;
        this.secondaryNoticeRes = -1;
        Iterator<TakePhotoChecker.WarningKind> warningIterator = checkResult.warnings.iterator();

        Object foundWarning;
        // Searches the warnings for the first PIXEL_MOVEMENT entry; foundWarning stays null when
        // there is none.
        while(true) {
            if (!warningIterator.hasNext()) {
                foundWarning = null;
                break;
            }

            Object element = warningIterator.next();
            if (((TakePhotoChecker.WarningKind)element == TakePhotoChecker.WarningKind.PIXEL_MOVEMENT ? 1 : 0) != 0) {
                foundWarning = element;
                break;
            }
        }

        if ((TakePhotoChecker.WarningKind)foundWarning != null) {
            // The moving-too-fast notice uses the same flag that enables frame skipping to choose
            // its slot.
            if (this.useFirstSlot) {
                this.primaryNoticeRes = R.string.capture_notification_moving_too_fast;
            } else {
                this.secondaryNoticeRes = R.string.capture_notification_moving_too_fast;
            }
        }

        warningIterator = checkResult.warnings.iterator();

        while(true) {
            if (!warningIterator.hasNext()) {
                foundWarning = null;
                break;
            }

            Object element = warningIterator.next();
            if (((TakePhotoChecker.WarningKind)element == TakePhotoChecker.WarningKind.DARK ? 1 : 0) != 0) {
                foundWarning = element;
                break;
            }
        }

        if ((TakePhotoChecker.WarningKind)foundWarning != null) {
            // The noise notice always uses the secondary slot; when useFirstSlot is false and both
            // warnings are present, it replaces the moving-too-fast notice.
            this.secondaryNoticeRes = R.string.capture_notification_too_much_noise;
        }

        // Logging runs for every evaluated frame that comes with a log object, whether or not a
        // photo is triggered.
        if (frameEventLog != null) {
            LogFile catchLogFrame = frameEventLog.catchLogFrame;
            Location originGps = frameEventLog.originGps;
            ArFrameState originPose = frameEventLog.originPose;
            Preconditions2.checkNotNullParameter(catchLogFrame, "catchLogFrame");
            TakePhotoChecker analyzer = this.getAnalyzer();
            List<PointTracker> trackers = CollectionsKt.toMutableList(EmptyList.INSTANCE);
            Iterator<Check> analyzerChecks = analyzer.checks.iterator();

            while(analyzerChecks.hasNext()) {
                Check item = analyzerChecks.next();
                if (item instanceof PointTracker) {
                    trackers.add((PointTracker) item);
                }
            }

            // Picks the last tracker whose point source or frame info source is the
            // CurrentFrameHolder; the loop does not stop at the first match.
            PointTracker sourceTracker = null;
            Iterator<PointTracker> sourceIterator = trackers.iterator();

            Object matchedSource;
            Object fallbackSource;
            while(sourceIterator.hasNext()) {
                PointTracker element = sourceIterator.next();
                matchedSource = element.pointSource;
                if (!(matchedSource instanceof CurrentFrameHolder)) {
                    fallbackSource = element.frameInfoSource;
                    if (!(fallbackSource instanceof CurrentFrameHolder)) {
                        fallbackSource = null;
                    }

                    matchedSource = fallbackSource;
                }

                if (matchedSource != null) {
                    sourceTracker = element;
                }
            }

            // Same search for the LatestFrameHolder: the last matching tracker wins.
            PointTracker latestPointTracker = null;
            Iterator<PointTracker> latestIterator = trackers.iterator();

            while(latestIterator.hasNext()) {
                PointTracker element = latestIterator.next();
                matchedSource = element.pointSource;
                if (!(matchedSource instanceof LatestFrameHolder)) {
                    fallbackSource = element.frameInfoSource;
                    if (!(fallbackSource instanceof LatestFrameHolder)) {
                        fallbackSource = null;
                    }

                    matchedSource = fallbackSource;
                }

                if (matchedSource != null) {
                    latestPointTracker = element;
                }
            }

            // Nothing is written unless both trackers were found and frame info exists for this
            // frame.
            if (!(sourceTracker == null || latestPointTracker == null)) {
                FrameInfoHolder.FrameInfo info = this.frameInfo.latestFrame;
                if (info != null) {
                    // The logged pixel movement is the larger of the two trackers' last movements.
                    float moveRay = Math.max(sourceTracker.lastMovement, latestPointTracker.lastMovement);
                    double timestamp = info.timestamp;
                    Matrix4 transform = info.transform;
                    Projection cameraIntrinsics = info.intrinsicMatrix;
                    double exposureTime = info.exposureTime;
                    float grainIntensity = info.grainIntensity;
                    // Raycast points come from the current-frame tracker's source, and feature
                    // points from the latest-frame tracker's source.
                    Map<Long, FloatVector3> rayFeaturePoints = sourceTracker.pointSource.getScenePoints();
                    Map<Long, FloatVector3> arFeaturePoints = latestPointTracker.pointSource.getScenePoints();
                    int orientation = info.orientation;

                    JSONObject logEntry = new JSONObject();
                    JSONObject data = new JSONObject();

                    try {
                        JSONObject gpsObj = new JSONObject();
                        // GPS is derived from the current transform relative to the origin pose
                        // and origin location; when either origin is missing, all three
                        // coordinates are written as 0.
                        if (originGps != null && originPose != null) {
                            Location location = new CaptureInfo(transform, originPose, originGps, null).toLocation();
                            gpsObj.put("latitude", location.getLatitude()).put("longitude", location.getLongitude())
                                    .put("altitude", location.getAltitude());
                        } else {
                            gpsObj.put("latitude", 0).put("longitude", 0).put("altitude", 0);
                        }

                        data.put("gps", gpsObj);
                        JSONObject imageQualityObj = new JSONObject();
                        // A value of -1 marks a missing measurement, and such keys are omitted
                        // from imageQuality.
                        if (exposureTime != -1.0D) {
                            imageQualityObj.put("exposureDuration", exposureTime);
                        }

                        if (moveRay != -1.0F) {
                            imageQualityObj.put("pixelMovement", moveRay);
                        }

                        if (grainIntensity != -1.0F) {
                            imageQualityObj.put("grainIntensity", grainIntensity);
                        }

                        data.put("imageQuality", imageQualityObj);
                        JSONArray cameraMatrixArr = new JSONArray();
                        // The 3x3 intrinsic matrix fills exactly 9 floats, in the order writeTo
                        // produces.
                        FloatBuffer cameraMatrixBuffer = FloatBuffer.allocate(9);
                        cameraIntrinsics.toMatrix3().writeTo(cameraMatrixBuffer);
                        float[] cameraMatrixValues = cameraMatrixBuffer.array();
                        for (float value : cameraMatrixValues) {
                            cameraMatrixArr.put(value);
                        }

                        data.put("intrinsicMatrix", cameraMatrixArr);
                        JSONArray transformArr = new JSONArray();
                        // The log's own converter flattens the pose matrix, so the element order
                        // follows that converter.
                        float[] transformValues = catchLogFrame.converter.toMatrixArray(transform);
                        for (float value : transformValues) {
                            transformArr.put(value);
                        }

                        data.put("transformMatrix", transformArr);
                        JSONObject raycastObj = new JSONObject();
                        for (Map.Entry<Long, FloatVector3> entry : rayFeaturePoints.entrySet()) {
                            JSONArray point = new JSONArray();
                            Long key = entry.getKey();
                            Vector3 position = entry.getValue();
                            // Points with a null position are skipped, and ids become decimal
                            // string keys.
                            if (position != null) {
                                point.put(position.x);
                                point.put(position.y);
                                point.put(position.z);
                                raycastObj.put(key.toString(), point);
                            }
                        }

                        data.put("raycastPoints", raycastObj);
                        JSONObject featureObj = new JSONObject();
                        for (Map.Entry<Long, FloatVector3> entry : arFeaturePoints.entrySet()) {
                            Long txtId = entry.getKey();
                            Vector3 ar = entry.getValue();
                            if (ar != null) {
                                JSONArray point = new JSONArray();
                                point.put(ar.x);
                                point.put(ar.y);
                                point.put(ar.z);
                                featureObj.put(txtId.toString(), point);
                            }
                        }

                        data.put("featurePoints", featureObj);
                        data.put("orientation", orientation);
                        data.put("time", timestamp);
                        logEntry.put("frame", data);
                    } catch (JSONException jsonException) {
                        Logger2.INSTANCE.error(jsonException);
                    }

                    // A closed log gets no entry. Otherwise parent directories and the file are
                    // created if missing, and the entry is appended as one line, so the file holds
                    // one JSON object per logged frame.
                    if (!catchLogFrame.closed) {
                        try {
                            if (!catchLogFrame.file.exists()) {
                                catchLogFrame.file.getParentFile().mkdirs();
                                catchLogFrame.file.createNewFile();
                            }

                            File f = catchLogFrame.file;
                            FileWriter fileWriter = new FileWriter(f, true);
                            PrintWriter printWriter = new PrintWriter(fileWriter);
                            printWriter.print(new StringBuffer().append(String.join("", logEntry.toString()) + "\n"));
                            printWriter.close();
                        } catch (IOException ioException) {
                            Logger2.INSTANCE.error(ioException);
                        }
                    }
                }
            }
        }

        // Notices and the log are updated before this result is returned.
        return checkResult.takePhoto;
    }
}
