package app.actions;

import reactive.WorkScheduler;

public class SchedulerBundle {
    public final WorkScheduler computation;
    public final WorkScheduler util;

    /**
     * The executor scheduler is accepted but not kept.
     */
    public SchedulerBundle(WorkScheduler computation, WorkScheduler executor, WorkScheduler util) {
        this.computation = computation;
        this.util = util;
    }
}
