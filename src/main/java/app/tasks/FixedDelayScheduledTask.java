/*
 * Resolver for a repeating task with a fixed delay: addCompleter starts
 * owner.scheduler.scheduleWithFixedDelay with a ViewUpdateRunnable of kind 0 holding owner,
 * command and callback, first after initialDelay and then delay after each run ends.
 */
package app.tasks;

import com.google.firebase.concurrent.DelegatingScheduledExecutorService;
import com.google.firebase.concurrent.DelegatingScheduledFuture;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class FixedDelayScheduledTask implements DelegatingScheduledFuture.Resolver {

    public final long initialDelay;
    public final long delay;
    public final Runnable command;
    public final TimeUnit unit;
    public final DelegatingScheduledExecutorService owner;

    public FixedDelayScheduledTask(DelegatingScheduledExecutorService owner, Runnable command, long initialDelay, long delay, TimeUnit unit) {
        this.owner = owner;
        this.command = command;
        this.initialDelay = initialDelay;
        this.delay = delay;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture addCompleter(DelegatingScheduledFuture.Completer callback) {
        DelegatingScheduledExecutorService owner = this.owner;
        Runnable command = this.command;
        long initialDelay = this.initialDelay;
        // The scheduler waits delay between the end of one run and the start of the next; e.g.
        // initialDelay 1 and delay 5 seconds, with runs taking 2 seconds, gives starts at 1, 8 and
        // 15.
        long period = this.delay;
        TimeUnit unit = this.unit;
        return owner.scheduler.scheduleWithFixedDelay(new ViewUpdateRunnable(owner, command, callback, 0), initialDelay, period, unit);
    }
}
