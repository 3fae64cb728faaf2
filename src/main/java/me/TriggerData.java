/*
 * A value holder for the state gathered for one capture: an image count, AR pose, camera, frame
 * and session objects, a depth-support flag, two location trackers, renderer settings, a frame
 * time reference, motion, exposure and frame-rate figures, a session log, feature points keyed by
 * Long, a session root directory and the phone rotation. equals, hashCode and toString cover all
 * seventeen fields in declaration order, so every field, including the mutable feature-point map,
 * decides equality. SaveData embeds an instance of this class, and its own equality and hash take
 * in these values.
 */
package me;

import app.ar.ArSession;
import com.gardelio.location.LocationRecorder;
import app.geometry.FloatVector3;
import app.gnss2.TrackSession;
import midedex.log.SessionLog;
import app.tracking.ArFrameState;
import app.tracking.ArSample;
import app.tracking.TrackingFrame;
import json.time.FrameTimeReference;

import java.io.File;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class TriggerData
{
    public int imageCount;
    public ArFrameState pose;
    /**
     * camera is the only reference field that may be null, so hashCode guards it with 0 and equals
     * compares it null-safely.
     */
    public TrackingFrame camera;
    public ArSample frame;
    public ArSession session;
    public ArSession.TriState isDepthSupported;
    public TrackSession vidocLocationTracker;
    public LocationRecorder locationTracker;
    public RendererSettingsData data;
    public FrameTimeReference frameTimeUtil;
    public float medianPixelMovement;
    public long exposureTime;
    public double fps;
    public SessionLog catchLog;
    /**
     * The map is held by reference and its contents feed equals and hashCode, through
     * FloatVector3's coordinate equality, so changing the map after using this object as a hash
     * key changes its hash.
     */
    public Map<Long, FloatVector3> featurePoints;
    public File sessionRootDirectory;
    public int phoneRotation;


    public TriggerData(int imageCount, ArFrameState pose, TrackingFrame camera, ArSample frame, ArSession session, ArSession.TriState isDepthSupported, TrackSession vidocLocationTracker, LocationRecorder locationTracker, RendererSettingsData data, FrameTimeReference frameTimeUtil, float medianPixelMovement, long exposureTime, double fps, SessionLog catchLog, Map<Long, FloatVector3> featurePoints, File sessionRootDirectory, int phoneRotation) {
        // Every reference parameter except camera is rejected when null, which lets hashCode call
        // the others' hashCode without guards.
        Intrinsics.checkNotNullParameter(pose, "pose");
        Intrinsics.checkNotNullParameter(frame, "frame");
        Intrinsics.checkNotNullParameter(session, "session");
        Intrinsics.checkNotNullParameter(isDepthSupported, "isDepthSupported");
        Intrinsics.checkNotNullParameter(vidocLocationTracker, "vidocLocationTracker");
        Intrinsics.checkNotNullParameter(locationTracker, "locationTracker");
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(frameTimeUtil, "frameTimeUtil");
        Intrinsics.checkNotNullParameter(catchLog, "catchLog");
        Intrinsics.checkNotNullParameter(featurePoints, "featurePoints");
        Intrinsics.checkNotNullParameter(sessionRootDirectory, "sessionRootDirectory");
        this.imageCount = imageCount;
        this.pose = pose;
        this.camera = camera;
        this.frame = frame;
        this.session = session;
        this.isDepthSupported = isDepthSupported;
        this.vidocLocationTracker = vidocLocationTracker;
        this.locationTracker = locationTracker;
        this.data = data;
        this.frameTimeUtil = frameTimeUtil;
        this.medianPixelMovement = medianPixelMovement;
        this.exposureTime = exposureTime;
        this.fps = fps;
        this.catchLog = catchLog;
        this.featurePoints = featurePoints;
        this.sessionRootDirectory = sessionRootDirectory;
        this.phoneRotation = phoneRotation;
    }

    @Override
    public String toString() {
        // Produces the same "Name(field=value, ...)" form as SaveData, with each field printed by
        // its own toString; with a HashMap, for example, a single feature point prints as {7=(1.0,
        // 2.0, 3.0)}.
        StringBuilder builder = new StringBuilder("TriggerData(imageCount=");
        builder.append(this.imageCount);
        builder.append(", pose=");
        builder.append(this.pose);
        builder.append(", camera=");
        builder.append(this.camera);
        builder.append(", frame=");
        builder.append(this.frame);
        builder.append(", session=");
        builder.append(this.session);
        builder.append(", isDepthSupported=");
        builder.append(this.isDepthSupported);
        builder.append(", vidocLocationTracker=");
        builder.append(this.vidocLocationTracker);
        builder.append(", locationTracker=");
        builder.append(this.locationTracker);
        builder.append(", data=");
        builder.append(this.data);
        builder.append(", frameTimeUtil=");
        builder.append(this.frameTimeUtil);
        builder.append(", medianPixelMovement=");
        builder.append(this.medianPixelMovement);
        builder.append(", exposureTime=");
        builder.append(this.exposureTime);
        builder.append(", fps=");
        builder.append(this.fps);
        builder.append(", catchLog=");
        builder.append(this.catchLog);
        builder.append(", featurePoints=");
        builder.append(this.featurePoints);
        builder.append(", sessionRootDirectory=");
        builder.append(this.sessionRootDirectory);
        builder.append(", phoneRotation=");
        return builder.append(this.phoneRotation).append(')').toString();
    }

    @Override
    public int hashCode() {
        // Follows the same 31-based combination as SaveData, with the primitives hashed through
        // their boxed types and only camera checked for null; the phoneRotation hash is added last
        // without a multiply.
        int result = Integer.hashCode(this.imageCount) * 31;
        result = (this.pose.hashCode() + result) * 31;
        result = ((this.camera == null ? 0 : this.camera.hashCode()) + result) * 31;
        result = (this.frame.hashCode() + result) * 31;
        result = (this.session.hashCode() + result) * 31;
        result = (this.isDepthSupported.hashCode() + result) * 31;
        result = (this.vidocLocationTracker.hashCode() + result) * 31;
        result = (this.locationTracker.hashCode() + result) * 31;
        result = (this.data.hashCode() + result) * 31;
        result = (this.frameTimeUtil.hashCode() + result) * 31;
        result = (Float.hashCode(this.medianPixelMovement) + result) * 31;
        result = (Long.hashCode(this.exposureTime) + result) * 31;
        result = (Double.hashCode(this.fps) + result) * 31;
        result = (this.catchLog.hashCode() + result) * 31;
        result = (this.featurePoints.hashCode() + result) * 31;
        result = (this.sessionRootDirectory.hashCode() + result) * 31;
        return Integer.hashCode(this.phoneRotation) + result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TriggerData)) {
            return false;
        }
        TriggerData triggerData = (TriggerData) obj;
        // Reference fields go through Intrinsics.areEqual, which compares null-safely with equals,
        // while isDepthSupported is compared by reference; medianPixelMovement and fps use
        // Float.compare and Double.compare, so NaN equals NaN in agreement with their hash codes.
        return this.imageCount == triggerData.imageCount && Intrinsics.areEqual(this.pose, triggerData.pose) && Intrinsics.areEqual(this.camera, triggerData.camera) && Intrinsics.areEqual(this.frame, triggerData.frame) && Intrinsics.areEqual(this.session, triggerData.session) && this.isDepthSupported == triggerData.isDepthSupported && Intrinsics.areEqual(this.vidocLocationTracker, triggerData.vidocLocationTracker) && Intrinsics.areEqual(this.locationTracker, triggerData.locationTracker) && Intrinsics.areEqual(this.data, triggerData.data) && Intrinsics.areEqual(this.frameTimeUtil, triggerData.frameTimeUtil) && Float.compare(this.medianPixelMovement, triggerData.medianPixelMovement) == 0 && this.exposureTime == triggerData.exposureTime && Double.compare(this.fps, triggerData.fps) == 0 && Intrinsics.areEqual(this.catchLog, triggerData.catchLog) && Intrinsics.areEqual(this.featurePoints, triggerData.featurePoints) && Intrinsics.areEqual(this.sessionRootDirectory, triggerData.sessionRootDirectory) && this.phoneRotation == triggerData.phoneRotation;
    }
}
