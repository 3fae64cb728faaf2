/*
 * Runnable counterpart of the delayed callable task: once the future supplies a Completer,
 * addCompleter schedules one ExecutorForwardRunnable on owner.scheduler after delay, and that step
 * hands command to owner.delegate.
 */
package app.tasks;

import com.google.firebase.concurrent.DelegatingScheduledExecutorService;
import com.google.firebase.concurrent.DelegatingScheduledFuture;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedRunnableTask implements DelegatingScheduledFuture.Resolver {

    public final long delay;
    public final Runnable command;
    public final TimeUnit unit;
    public final DelegatingScheduledExecutorService owner;

    public DelayedRunnableTask(DelegatingScheduledExecutorService owner, Runnable command, long delay, TimeUnit unit) {
        this.owner = owner;
        this.command = command;
        this.delay = delay;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture addCompleter(DelegatingScheduledFuture.Completer callback) {
        DelegatingScheduledExecutorService owner = this.owner;
        Runnable command = this.command;
        long delay = this.delay;
        TimeUnit unit = this.unit;
        // Runs once; under ScheduledExecutorService rules a delay of zero or less schedules the
        // forwarding step for immediate execution.
        return this.owner.scheduler.schedule(new ExecutorForwardRunnable(owner, command, callback), delay, unit);
    }
}
