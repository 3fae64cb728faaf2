package app.background;

import android.view.Choreographer;

/**
 * Runs the given task on every frame callback.
 */
public final class FrameCallbackAdapter implements Choreographer.FrameCallback {

    public final Runnable task;

    public FrameCallbackAdapter(Runnable task) {
        this.task = task;
    }


    /**
     * Runs once per posted callback; to repeat on each frame, the callback must be posted again.
     */
    @Override
    public final void doFrame(long frameTimeNanos) {
        task.run();
    }
}
