package app.ar;

import android.location.Location;
import android.media.Image;

import app.capture.FrameListener;
import app.geometry.FloatVector3;
import app.tracking.ArFrameState;
import app.tracking.ArSample;
import me.RendererSettingsData;

/**
 * The project's view of one AR session. A subclass wraps the AR library's own session
 * (ArCoreSessionManager wraps the ARCore Session) and implements the abstract methods.
 */
public abstract class ArSession {

    /** The AR library a session runs on. */
    public enum ArType {
        AR_CORE,
        AR_ENGINE
    }

    /** A device capability that may not have been checked yet. */
    public enum TriState {
        TRUE,
        FALSE,
        UNKNOWN
    }

    /** Told whether the session is tracking. */
    public interface StateListener {
        void onResult(boolean isTracking);
    }

    /** Told while the geospatial availability check is still loading. */
    public interface AvailabilityListener {
        void onLoadingChanged(boolean loading);
    }

    /** Set by the StateListener when tracking starts or stops. */
    public boolean isTracking;

    /** Set while the session is being released; nextSample then reads no more frames. */
    public volatile boolean locked;

    /** Told of each sample nextSample reads; null when nobody listens. */
    public FrameListener frameListener;

    public abstract Image acquireCameraImage();

    public abstract Image acquireRawDepthImage();

    /** Picks the camera configuration and returns the CPU image width, then height. */
    public abstract int[] selectCameraConfig();

    public abstract void configure(RendererSettingsData settings);

    /** Saves the image of the given frame state as the sequence-th image. */
    public abstract void captureImage(ArFrameState state, int sequence);

    /** The geospatial location of the device. */
    public abstract Location getLocation();

    /** The nearest hit of a ray through the screen point, or null when nothing is hit. */
    public abstract FloatVector3 hitTest(float x, float y);

    public abstract void pause();

    public abstract void resume();

    /** Reads the next frame from the AR library. */
    public abstract ArSample update();

    public final ArSample nextSample() {
        if (locked) {
            throw new IllegalStateException("The AR session is locked");
        }
        ArSample sample = update();
        FrameListener listener = frameListener;
        if (listener != null) {
            listener.onFrame(sample);
        }
        return sample;
    }

    public final void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    public final Image acquireImage() {
        return acquireCameraImage();
    }

    public final void onImageCaptured(ArFrameState state, int sequence) {
        captureImage(state, sequence);
    }

    public final Location geospatialLocation() {
        return getLocation();
    }
}
