package app.actions;

import providers.InstanceProvider;
import reactive.WorkScheduler;

public final class SchedulerBundleProvider implements InstanceProvider {
    public final InstanceProvider<WorkScheduler> computationProvider;
    public final InstanceProvider<WorkScheduler> executorProvider;
    public final InstanceProvider<WorkScheduler> utilProvider;

    public SchedulerBundleProvider(InstanceProvider<WorkScheduler> computationProvider, InstanceProvider<WorkScheduler> executorProvider, InstanceProvider<WorkScheduler> utilProvider) {
        this.computationProvider = computationProvider;
        this.executorProvider = executorProvider;
        this.utilProvider = utilProvider;
    }

    @Override
    public Object get() {
        WorkScheduler computation = this.computationProvider.get();
        WorkScheduler executor = this.executorProvider.get();
        WorkScheduler util = this.utilProvider.get();
        return new SchedulerBundle(computation, executor, util);
    }
}
