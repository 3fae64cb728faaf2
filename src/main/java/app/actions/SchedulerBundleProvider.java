/*
 * Provider that builds a new SchedulerBundle on every get, asking the computation, executor and
 * util providers for one scheduler each in that order; whether bundles share schedulers depends on
 * what those providers return.
 */
package app.actions;

import javax.inject.Provider;
import io.reactivex.Scheduler;

public final class SchedulerBundleProvider implements Provider {
    public final Provider<Scheduler> computationProvider;
    public final Provider<Scheduler> executorProvider;
    public final Provider<Scheduler> utilProvider;

    public SchedulerBundleProvider(Provider<Scheduler> computationProvider, Provider<Scheduler> executorProvider, Provider<Scheduler> utilProvider) {
        this.computationProvider = computationProvider;
        this.executorProvider = executorProvider;
        this.utilProvider = utilProvider;
    }

    @Override
    public Object get() {
        Scheduler computation = this.computationProvider.get();
        Scheduler executor = this.executorProvider.get();
        Scheduler util = this.utilProvider.get();
        return new SchedulerBundle(computation, executor, util);
    }
}
