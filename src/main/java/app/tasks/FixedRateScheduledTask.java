package app.tasks;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Repeats a command at a fixed rate on owner.scheduler.
 */
public final class FixedRateScheduledTask implements MapEvent.Schedulable {

    public final long initialDelay;
    public final long period;
    public final Runnable command;
    public final TimeUnit unit;
    public final CoordinateSystem owner;

    public FixedRateScheduledTask(CoordinateSystem owner, Runnable command, long initialDelay, long period, TimeUnit unit) {
        this.owner = owner;
        this.command = command;
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
    }

    /**
     * Each tick only forwards the command to owner.executor. Whether runs overlap therefore
     * depends on that executor, not on the period. If a tick itself throws, the scheduler
     * suppresses all later ticks.
     */
    @Override
    public final ScheduledFuture schedule(MapEvent.MapEventPayload callback) {
        CoordinateSystem owner = this.owner;
        Runnable command = this.command;
        long initialDelay = this.initialDelay;
        long period = this.period;
        TimeUnit unit = this.unit;
        return owner.scheduler.scheduleAtFixedRate(new MideDexRunnable(owner, command, callback, 0), initialDelay, period, unit);
    }
}
