/*
 * Resolver for a repeating task at a fixed rate: addCompleter passes a MideDexRunnable of kind 0
 * holding owner, command and callback to owner.scheduler.scheduleAtFixedRate, starting after
 * initialDelay.
 */
package app.tasks;

import com.google.firebase.concurrent.DelegatingScheduledExecutorService;
import com.google.firebase.concurrent.DelegatingScheduledFuture;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class FixedRateScheduledTask implements DelegatingScheduledFuture.Resolver {

    public final long initialDelay;
    public final long period;
    public final Runnable command;
    public final TimeUnit unit;
    public final DelegatingScheduledExecutorService owner;

    public FixedRateScheduledTask(DelegatingScheduledExecutorService owner, Runnable command, long initialDelay, long period, TimeUnit unit) {
        this.owner = owner;
        this.command = command;
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture addCompleter(DelegatingScheduledFuture.Completer callback) {
        DelegatingScheduledExecutorService owner = this.owner;
        Runnable command = this.command;
        long initialDelay = this.initialDelay;
        long period = this.period;
        TimeUnit unit = this.unit;
        // Start times follow initialDelay + n * period; e.g. initialDelay 1 and period 5 seconds
        // gives 1, 6, 11. A run that overruns its period delays the next start instead of
        // overlapping it, and a thrown exception stops all later runs.
        return owner.scheduler.scheduleAtFixedRate(new MideDexRunnable(owner, command, callback, 0), initialDelay, period, unit);
    }
}
