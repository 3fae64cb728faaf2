/*
 * Scheduler-side step of a delayed or repeating runnable: each run wraps command and callback in a
 * ComponentTask of kind 1, hands it to owner.delegate and returns without waiting.
 */
package app.tasks;

import com.google.firebase.concurrent.DelegatingScheduledExecutorService;
import com.google.firebase.concurrent.DelegatingScheduledFuture;

import component.ComponentTask;

public final class ExecutorForwardRunnable implements Runnable {

    public final Runnable command;
    public final DelegatingScheduledFuture.Completer callback;
    public final DelegatingScheduledExecutorService owner;

    public ExecutorForwardRunnable(DelegatingScheduledExecutorService owner, Runnable command, DelegatingScheduledFuture.Completer callback) {
        this.owner = owner;
        this.command = command;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DelegatingScheduledExecutorService owner = this.owner;
        Runnable command = this.command;
        DelegatingScheduledFuture.Completer callback = this.callback;
        // execute gives no Future back, so anything the wrapped task throws stays on the
        // delegate's thread.
        owner.delegate.execute(new ComponentTask(command, callback, 1));
    }
}
