package app.tasks;

import component.ComponentTask;

/**
 * Body of a one-shot delayed task. It hands the command and callback to owner.executor as a
 * ComponentTask, then returns at once.
 */
public final class ExecutorForwardRunnable implements Runnable {

    public final Runnable command;
    public final MapEvent.MapEventPayload callback;
    public final CoordinateSystem owner;

    public ExecutorForwardRunnable(CoordinateSystem owner, Runnable command, MapEvent.MapEventPayload callback) {
        this.owner = owner;
        this.command = command;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CoordinateSystem owner = this.owner;
        Runnable command = this.command;
        MapEvent.MapEventPayload callback = this.callback;
        owner.executor.execute(new ComponentTask(command, callback, 1));
    }
}
