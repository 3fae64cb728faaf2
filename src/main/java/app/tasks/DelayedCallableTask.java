/*
 * Defers a Callable through the owner's two executors. addCompleter schedules a forwarding step on
 * owner.scheduler to run after delay in unit, and that step submits the real work to
 * owner.delegate together with the given Completer, so the scheduler thread only measures the
 * wait.
 */
package app.tasks;

import com.google.firebase.concurrent.DelegatingScheduledExecutorService;
import com.google.firebase.concurrent.DelegatingScheduledFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedCallableTask implements DelegatingScheduledFuture.Resolver {

    public final Callable callable;
    public final long delay;
    public final TimeUnit unit;
    public final DelegatingScheduledExecutorService owner;

    public DelayedCallableTask(DelegatingScheduledExecutorService owner, Callable callable, long delay, TimeUnit unit) {
        this.owner = owner;
        this.callable = callable;
        this.delay = delay;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture addCompleter(DelegatingScheduledFuture.Completer callback) {
        DelegatingScheduledExecutorService owner = this.owner;
        Callable callable = this.callable;
        long delay = this.delay;
        TimeUnit unit = this.unit;
        // The returned future tracks the scheduled forwarding step, not the callable's own result.
        return this.owner.scheduler.schedule(new ExecutorForwardCallable(owner, callable, callback), delay, unit);
    }
}
