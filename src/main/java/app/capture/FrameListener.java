package app.capture;

import app.tracking.ArSample;

/**
 * Told of every frame an ArSession reads, once the session has it (ArSession.setFrameListener).
 */
public interface FrameListener {
    void onFrame(ArSample sample);
}
