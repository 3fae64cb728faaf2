package app.tasks;

import java.util.concurrent.Callable;

import app.callbacks2.ActionCallable;

/**
 * Body of a delayed callable. call returns the executor's Future, so the scheduled future yields a
 * Future of the result.
 */
public final class ExecutorForwardCallable implements Callable {

    public final Callable callable;
    public final MapEvent.MapEventPayload callback;
    public final CoordinateSystem owner;

    public ExecutorForwardCallable(CoordinateSystem owner, Callable callable, MapEvent.MapEventPayload callback) {
        this.owner = owner;
        this.callable = callable;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        CoordinateSystem owner = this.owner;
        Callable callable = this.callable;
        MapEvent.MapEventPayload callback = this.callback;
        return owner.executor.submit(new ActionCallable(callable, callback, 1));
    }
}
