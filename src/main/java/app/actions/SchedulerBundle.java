/*
 * Carries the computation and util Rx schedulers in final fields for classes that take the bundle.
 */
package app.actions;

import io.reactivex.Scheduler;

public class SchedulerBundle {
    public final Scheduler computation;
    public final Scheduler util;

    public SchedulerBundle(Scheduler computation, Scheduler executor, Scheduler util) {
        this.computation = computation;
        this.util = util;
    }
}
