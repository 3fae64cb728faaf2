/*
 * Runs on the scheduler when a delay expires and moves the actual work onto owner.delegate,
 * wrapping callable and callback in an ActionCallable of kind 1.
 */
package app.tasks;

import com.google.firebase.concurrent.DelegatingScheduledExecutorService;
import com.google.firebase.concurrent.DelegatingScheduledFuture;

import java.util.concurrent.Callable;

import app.callbacks2.ActionCallable;

public final class ExecutorForwardCallable implements Callable {

    public final Callable callable;
    public final DelegatingScheduledFuture.Completer callback;
    public final DelegatingScheduledExecutorService owner;

    public ExecutorForwardCallable(DelegatingScheduledExecutorService owner, Callable callable, DelegatingScheduledFuture.Completer callback) {
        this.owner = owner;
        this.callable = callable;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        DelegatingScheduledExecutorService owner = this.owner;
        Callable callable = this.callable;
        DelegatingScheduledFuture.Completer callback = this.callback;
        // call returns the Future from delegate.submit at once, so the wrapped callable's value
        // and exceptions surface through that Future rather than through this method.
        return owner.delegate.submit(new ActionCallable(callable, callback, 1));
    }
}
