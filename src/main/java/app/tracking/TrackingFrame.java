/*
 * Groups one tracking update: run state, failure reason, AR pose state, point arrays and camera
 * intrinsics. The constructor stores every argument as given, with no null checks or array copies.
 */
package app.tracking;

import camera.CameraIntrinsics;

public class TrackingFrame {

    public TrackingState trackingState;

    public enum TrackingFailure {
        NONE,
        BAD_STATE,
        INSUFFICIENT_LIGHT,
        EXCESSIVE_MOTION,
        INSUFFICIENT_FEATURES,
        CAMERA_UNAVAILABLE,
        TRACKING_LOST
    }

    public enum TrackingState {
        TRACKING,
        PAUSED,
        STOPPED
    }

    public TrackingFailure failure;

    public ArFrameState arState;

    public float[] pointIds;

    public float[] rawPoints;

    public CameraIntrinsics trackables;

    /**
     * Takes rawPoints before pointIds, unlike the field order. Because both are float[], swapped
     * arguments still compile.
     */
    public TrackingFrame(TrackingState trackingState, TrackingFailure failure, ArFrameState arState, float[] rawPoints, float[] pointIds, CameraIntrinsics trackables) {
        this.trackingState = trackingState;
        this.failure = failure;
        this.arState = arState;
        this.rawPoints = rawPoints;
        this.pointIds = pointIds;
        this.trackables = trackables;
    }
}
