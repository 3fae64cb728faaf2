package geospatial;

import app.tracking.TrackingFrame;

import com.gardelio.R;

/**
 * The notice shown while the AR camera is not tracking, chosen by the frame's failure reason.
 */
public final class TrackingMessages {

    private TrackingMessages() {
    }

    /** String resource id of the notice for this frame; a frame with no failure reason is still starting up. */
    public static int forFrame(TrackingFrame frame) {
        TrackingFrame.TrackingFailure failure = frame.failure == null ? TrackingFrame.TrackingFailure.NONE : frame.failure;
        switch (failure) {
            case BAD_STATE:
                return R.string.tracking_failure_bad_state;
            case INSUFFICIENT_LIGHT:
                return R.string.tracking_failure_insufficient_light;
            case EXCESSIVE_MOTION:
                return R.string.capture_notification_moving_too_fast;
            case INSUFFICIENT_FEATURES:
                return R.string.tracking_failure_insufficient_features;
            case CAMERA_UNAVAILABLE:
                return R.string.tracking_failure_camera_unavailable;
            case TRACKING_LOST:
                return R.string.tracking_failure_lost;
            default:
                return R.string.tracking_failure_initializing;
        }
    }
}
